import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;

/**
 * Waits for device inquiry to finish, then searches the selected device for the fixed UUID and
 * attribute IDs.
 */
final class  ServiceSearchThread extends Thread{

	private final BluetoothSearchScreen call;

	ServiceSearchThread(BluetoothSearchScreen call){
		this.call = call;
	}
	public final void run()  {
		// Polls every 200 ms. Interrupted sleeps are ignored, so only inquiryDone ends the wait.
		while(!call.inquiryDone){
			try{
				Thread.sleep(200);
			}
			catch(Exception ee){

			}

		}
		RemoteDevice dev = (RemoteDevice)call.foundDevices.elementAt(BluetoothSearchScreen.getDeviceList(call).getSelectedIndex());
		call.serviceName = BluetoothSearchScreen.getDeviceList(call).getString(BluetoothSearchScreen.getDeviceList(call).getSelectedIndex());
		call.connectionUrl = null;
		UUID[] list = new UUID[1];
		list[0] = new UUID(0x1103);
		try  {
			// Results arrive asynchronously through call as the discovery listener. The status
			// message is shown after the search starts.
			call.discoveryAgent.searchServices(new int[] {0x0100,0x0003,0x0004}, list, dev, call);

			call.showMessage(null, new StringBuffer().append(call.translate("FinidServicesOn")).append(" ").append(call.serviceName).append("...").toString());

		} catch (Exception w) {
			call.commonLib.showAlert("searchServices()", w.getMessage());
		}
	}

}
