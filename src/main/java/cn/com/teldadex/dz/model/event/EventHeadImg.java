/*
 * Carries the picked TImage in a public field that can be changed.
 */
package cn.com.teldadex.dz.model.event;

import org.devio.takephoto.model.TImage;

/**
 * 头像更换后发出, image为选取/拍摄的图片
 */
public class EventHeadImg {

    public TImage image;
}
