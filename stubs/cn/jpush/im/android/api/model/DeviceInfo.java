// Stand-in for the IM SDK's device record (login answers with an empty list of them).
package cn.jpush.im.android.api.model;

public class DeviceInfo {
}
