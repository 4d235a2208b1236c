package net.prisario.media.camera;

/** The ids of the back and front cameras, found by CameraController from each camera's facing. */
public class CameraIds {
    public static int back = 0;
    public static int front = 1;
}
