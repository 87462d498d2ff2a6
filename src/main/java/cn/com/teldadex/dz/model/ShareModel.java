package cn.com.teldadex.dz.model;

/**
 * 分享链接接口的返回数据, 调用方不读取其内容
 */
public class ShareModel {
}
