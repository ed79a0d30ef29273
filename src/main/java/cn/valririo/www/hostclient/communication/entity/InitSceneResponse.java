package cn.valririo.www.hostclient.communication.entity;

/**
 * The scene the host hands a client after login.
 */
public class InitSceneResponse {
}
