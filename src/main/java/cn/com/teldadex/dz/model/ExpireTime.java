package cn.com.teldadex.dz.model;

/**
 * 获取短信验证码(旧接口)的返回数据, 调用方不读取其内容
 */
public class ExpireTime {
}
