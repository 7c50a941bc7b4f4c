/**
 * Callback through which a sending process reports whether it finished.
 */
public interface  SendingListener {

	void notifySendingProcesseFinished(boolean finished);

}
