package com.js.student.platform;

import device.Device;

/** Each test starts the app as a new process would (see Device.newProcess). */
final class FreshProcess {

    private FreshProcess() {
    }

    static Device launch() throws Exception {
        Device.newProcess();
        return new Device(System.out).launch();
    }

    /** A fresh start that skips the guide and logs in: the device is on the screen the login leads to. */
    static Device logIn(String account, String password) throws Exception {
        Device device = launch();
        device.run("allow");
        device.run("wait");
        device.run("tap act_guide_tv_skip");
        device.run("type login_et_number " + account);
        device.run("type login_et_pass " + password);
        device.run("tap btn_login");
        device.run("wait");
        return device;
    }
}
