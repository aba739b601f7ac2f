/*
 * Run as a Runnable, it gets the local Bluetooth device, stores its discovery agent on the given
 * BtClient and starts a device inquiry that reports to that same client.
 */
package bejt.game;

import app.ResourceLoader;
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

/**
* Runnable để khởi tạo DiscoveryAgent và bắt đầu inquiry (tìm thiết bị). Set trạng thái = 1 khi bắt đầu.
*/
final class DiscoveryTask
  implements Runnable
{
  private BtClient btClient;

  DiscoveryTask(BtClient btClient)
  {
    this.btClient = btClient;
  }

  public final void run() {
    // The searching mark is set before any Bluetooth call, so it stays set even when getting the
    // local device fails and run returns.
    BtClient.setSearching(this.btClient, 1);
    LocalDevice localDev;
    try {
      localDev = LocalDevice.getLocalDevice();
    }
    catch (BluetoothStateException e) {
      ResourceLoader.out.println("**BluetoothStateException: " + e);
      return;
    }
    DiscoveryAgent da = localDev.getDiscoveryAgent();
    BtClient.setAgent(this.btClient, da);
    try {
      // GIAC asks for generally discoverable devices; the BtClient is the listener, and a failure
      // to start is only logged.
      BtClient.getAgent(this.btClient).startInquiry(DiscoveryAgent.GIAC, this.btClient);
    }
    catch (BluetoothStateException e) {
      ResourceLoader.out.println("**Exception (b3): " + e);
    }
  }
}
