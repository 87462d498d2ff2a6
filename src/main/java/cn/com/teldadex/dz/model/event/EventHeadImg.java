package cn.com.teldadex.dz.model.event;

import org.devio.takephoto.model.h_2;

/**
 * 头像更换后发出, image为选取/拍摄的图片
 */
public class EventHeadImg {

    public h_2 image;
}
