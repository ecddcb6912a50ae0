package com.evredex.swappmarket.service;

import android.content.Intent;

import com.evredex.swappmarket.receiver.USBReceiver;
import com.evredex.swappmarket.testing.UsbTether;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pulling the USB cable (USBReceiver, UsbDelegateImpl) stops the running free-traffic VPN. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbTether.ShadowLocalSocketImpl.class, UsbTether.ShadowVpnBuilder.class})
public class UsbUnplugTest {

    @Test
    public void pullingTheUsbCableStopsIt() throws Exception {
        FreeNetVpn vpn = FreeNetVpn.startFromTheMenu();
        vpn.deliver(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false), USBReceiver.class);
        vpn.stopAsTheSystemDoes();
    }
}
