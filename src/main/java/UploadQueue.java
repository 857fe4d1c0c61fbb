import java.util.Vector;

/**
 * One background thread, started by the constructor, runs the queued UploadConnections one at a
 * time. The head of the vector is always the current one.
 */
public class UploadQueue 
	implements Runnable {
	private Logger log;

	private volatile boolean running = true;
	private volatile boolean paused = false;
	private volatile long lastTimestamp = -1l;
	private volatile long currentTimestamp = -1l;

	private Vector queue;

	private UploadConnection currentConnection;
	private Thread worker;
	
	private PhotoboxModel uploader;

	public UploadQueue(PhotoboxModel uploader) {
		this.uploader = uploader;

		queue = new Vector(5);
		log = Logger.create("ConnectionQueue");
		log.setLevel(LogLevel.DEFAULT);

		Thread t = new Thread(this);
		t.start();
	}

	public void run() {
			// Each pass either removes a finished head connection, starts a worker for it, or
			// restarts a stalled one. It then waits up to a minute, or without limit while paused.
			// An exception ends only its pass, not the queue thread.
			while (running) {
			  try {
				if (queue.size() > 0) {
					if (paused == false) {
						currentConnection = (UploadConnection) queue.elementAt(0);
						if (currentConnection.isRunning() == false
								&& currentConnection.isUploadComplete() == true) {
							log.debug("run(), currentCon finished, remove from the queue!");
							notifyUploadFinished();
							log.debug("run(), AFTER notifyForUploadFinished()!");
							// The connection is removed only after completion has been reported,
							// so isQueued still sees it during the notification.
							queue.removeElementAt(0);
							worker = null;
							currentConnection = null;
							continue;
						}
						if (worker == null) {
							log.debug("run(), schedule a connection thread:" + currentConnection);
							worker = new Thread(currentConnection);
							currentConnection.setTransferMonitor(this);
							worker.start();
						} else if (worker != null && lastTimestamp == currentTimestamp
								&& currentTimestamp != -1l) {
							log.debug("run(), _currentTimestamp=" + currentTimestamp);
							log.debug("run(), KILL the THREAD! Current millis="
									+ System.currentTimeMillis());
							currentConnection.closeStreams();
							// Resetting to -1 keeps the same stale value from triggering another
							// kill on the next pass.
							setCurrentTimestamp(-1l);
							// only interrupt the thread if the connection is
							// established
							if (currentConnection.isConnectionOk() == true) {
								log.debug("run(), thread has to be interrupted. _currentConnection"
												+ currentConnection);
								if (worker.isAlive()) {
									// wait until the connection thread ends
									this.currentConnection.setRunning(false);
									worker.interrupt();
									// join blocks the loop until the old thread exits, so two
									// threads never run the same connection. The worker is then
									// cleared and the head connection restarted.
									worker.join();
								}
								worker = null;
								continue;
							}
						}
						lastTimestamp = currentTimestamp;
					}
				}
			  } catch (Exception e) {
				log.debug("run(), General Exception: " + e);
			  }

				synchronized (this) {
					try {
						if (paused == true) {
							// Only enqueue, restart, wake or stop ends this wait.
							this.wait();
						} else {
							// wait for a minute
							this.wait(60000);
						}
					} catch (InterruptedException ie) {
					}
				}

			}
	}
	
	private void notifyUploadFinished() {
		UploadItem payload = this.currentConnection.getUploadSource();
		uploader.startNotifying();
		if (payload instanceof PostcardData) {
			uploader.notifyObservers("postcard_progress", new Integer(100));
		}
		else if (payload instanceof PhotoAlbumMessage) {
			uploader.setMediaStatus(payload.getLocator(), 23);
		}
	}

	/**
	 * Adds a connection to the queue and wakes up the worker thread waiting in run(), also one
	 * left paused by a failed upload.
	 */
	public void enqueue(UploadConnection connection) {
		queue.addElement(connection);
		paused = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Resumes the connection queue and marks every queued connection as queued again.
	 */
	public void restart()
	{
		paused = false;
		// A live worker is kept, so two threads never run the same connection.
		if (worker != null && !worker.isAlive()) {
			worker = null;
		}
		
		// Every waiting connection is marked with status 22, which the gallery maps to list type
		// 2.
		for (int a = 0, n = queue.size(); a < n; ++a)
		{
			UploadConnection conn = (UploadConnection) queue.elementAt(a);
			log.debug("restart() connection=" + conn.getFileId());
			
			uploader.setMediaStatus(conn.getFileId(), 22);
		}
		
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Wakes up the worker thread waiting in run().
	 */
	public void wake() {
		synchronized (this) {
			this.notify();
		}
	}

	public int getQueueSize() {
		return queue.size();
	}

	public void setQueue(Vector q) {
		queue = q;
		worker = null;
		currentConnection = null;
	}

	public boolean isQueued(String id) {
		int n = queue.size();
		UploadConnection current = currentConnection;
		if (current != null
				&& current.getFileId().equals(id)) {
			return true;
		}
		for (int i = 0; i < n; i++) {
			UploadConnection c = (UploadConnection) queue.elementAt(i);
			if (id.equals(c.getFileId())) {
				return true;
			}
		}
		return false;
	}

	public void setCurrentTimestamp(long t) {
		currentTimestamp = t;
	}

	public void stop() {
		running = false;
		try {
			interruptCurrentConnection();
		} catch (Exception e) {
			log.debug("stopConnection() Exception: " + e);
		}
		wake();
	}

	public void pause() {
		paused = true;
		try {
			interruptCurrentConnection();
		} catch (Exception e) {
			log.debug("pauseConnection() Exception: " + e);
		} finally {
			log.debug("pauseConnection() SET TO PAUSE");
			// The worker is cleared so that after restart the loop starts a new thread for the
			// head connection.
			worker = null;
		}
	}

	public void cancel() {
		try {
			interruptCurrentConnection();
		} catch (Exception e) {
			log.debug("cancelConnection(), Exception: " + e);
		} finally {
			// The queue is emptied even when interrupting the connection threw.
			queue.removeAllElements();
			worker = null;
			currentConnection = null;
		}
	}

	private void interruptCurrentConnection()
			throws Exception {
		try {
			
			if (currentConnection != null) {
				currentConnection.setRunning(false);
			}

			
			// join waits for the worker to finish. The finally block resets the timestamp even
			// when this fails.
			if (worker != null && worker.isAlive()) {				
				worker.interrupt();
				worker.join();
			}
		} catch (Exception e) {
			log.debug("interruptCurrentConnection(), Exception: " + e);
			throw e;
		} finally {
			setCurrentTimestamp(-1l);
		}
	}

	public boolean isPaused() {
		return paused;
	}
}
