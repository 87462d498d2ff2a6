/*
 * Lists the three next/previous modes with their stored integer codes; fromCode maps 0, 1 and 2
 * back and treats any other code as LOOP.
 */
package cn.com.teldadex.dz.presenter.service.audio;

public enum  PlayStrategy {

    LOOP(0),
    SHUFFLE(1),
    SINGLE(2);

    private int code;

    PlayStrategy(int code) {
        this.code = code;
    }

    public static PlayStrategy fromCode(int code) {
        switch (code) {
            case 2:
                return SINGLE;
            case 1:
                return SHUFFLE;
            case 0:
            default:
                return LOOP;
        }
    }

    public int getCode() {
        return code;
    }
}
