/*
 * Polls every 200 ms until the screen reports its device inquiry done, then starts a Bluetooth
 * service search on the device selected in the screen's list. The selected index picks the
 * RemoteDevice from foundDevices, and the list text becomes serviceName. connectionUrl is cleared
 * before the search, and a search failure is shown as an alert.
 */
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;

final class  ServiceSearchThread extends Thread{

	private final BluetoothSearchScreen screen;

	ServiceSearchThread(BluetoothSearchScreen screen){
		this.screen = screen;
	}
	public final void run()  {
		while(!screen.inquiryDone){
			try{
				Thread.sleep(200);
			}
			catch(Exception ee){

			}

		}
		RemoteDevice dev = (RemoteDevice)screen.foundDevices.elementAt(screen.deviceList.getSelectedIndex());
		screen.serviceName = screen.deviceList.getString(screen.deviceList.getSelectedIndex());
		screen.connectionUrl = null;
		UUID[] list = new UUID[1];
		list[0] = new UUID(0x1103);
		try  {
			// Results arrive asynchronously through screen as the discovery listener. The status
			// message is shown after the search starts.
			screen.discoveryAgent.searchServices(new int[] {0x0100,0x0003,0x0004}, list, dev, screen);

			screen.showMessage(null, new StringBuffer().append(screen.translate("FinidServicesOn")).append(" ").append(screen.serviceName).append("...").toString());

		} catch (Exception w) {
			screen.commonLib.showAlert("searchServices()", w.getMessage());
		}
	}

}
