package cc.obnovo.datacenter.model;

/**
 * 用户相册
 */
public class UserAlbum {
}
