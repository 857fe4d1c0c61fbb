/*
 * Drives the terms-acceptance step. onResult goes straight to the main menu when the terms are
 * already accepted; otherwise it shows a form with accept, decline and view commands. Accept
 * starts a RegistrationRequest. handleResponse reads a server reply, maps its subscription status
 * through parseStatus, and then shows the main menu or an alert, or starts another request. Each
 * form and alert registers this object as its command listener, so every dismiss command comes
 * back to commandAction, which accepts, exits or opens the terms page.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class TermsPromptController implements ResultListener2, CommandListener {
	private Logger log = Logger.create("TermsAndConditionsPromptFlowStateImpl");
	/**
	 * These are the four status strings parseStatus returns: "Sub : 1", "Sub : 2", "Sub : -1" and
	 * "Sub : -10". handleResponse compares replies against the same literals.
	 */
	private static String[] subscriptionStates = { "Sub : " + 1,
			"Sub : " + 2, "Sub : " + "-1", "Sub : " + "-10" };

	private OnlineAlbum album;
	boolean registering = false;
	/**
	 * Stays true until the first waiting alert is shown or the back command is used, so the
	 * waiting alert appears at most once.
	 */
	private boolean minimized = true;
	/**
	 * Counts the registration retries made after "Sub : 2" replies.
	 */
	private int retryCount = 0;
	private String termsText = "";
	private PhotoboxModel model;
	private FlowController screen;
	private String result;
	private Command acceptCommand = new Command(LocaleStrings.getString(39),
			Command.OK, 1);
	private Command declineCommand = new Command(LocaleStrings.getString(33),
			Command.BACK, 1);
	private Command viewCommand = new Command(LocaleStrings.getString(105),
			Command.ITEM, 1);
	private Command backCommand = new Command(LocaleStrings.getString(90),
			Command.ITEM, 2);
	public String baseUrl = OnlineAlbum.termsUrl;

	public TermsPromptController(OnlineAlbum album, PhotoboxModel model) {
		this.album = album;
		this.model = model;

	}

	public void onResult(FlowController screen) {
		this.screen = screen;
		// The form's text is taken from the model's user id.
		termsText = model.getUserId();

		log.info("execute() _model.isTAndCConfirmed()="
				+ model.isTermsAccepted());
		if (model.isTermsAccepted()) {

			this.screen.setState(10);
			album.showMainMenu();
		} else {
			FormScreen info = new FormScreen(LocaleStrings.getString(11),
					DisplayHelper.termsStyle);
			info.setCommandListener(this);
			info.addCommand(acceptCommand);
			info.addCommand(declineCommand);
			info.addCommand(viewCommand);
			info.appendText(termsText);

			album.showScreen(info);
		}
	}

	public void commandAction(Command c, Displayable d) {
		String url = "";
		if (c == acceptCommand) {
			System.out.println("Accept the term of condition");

			try {
				System.out.println("Get the instantence...");
				// The request is given this controller, and any exception it throws is ignored.
				new RegistrationRequest(this);

				System.out.println("_Result = " + result);

			} catch (Exception e) {

			}

		} else if (c == backCommand) {
			minimized = false;
			album.showScreen((Displayable) null);
		} else if (c == viewCommand) {
			String langID = model.getLanguageID();
			// The URL is baseUrl plus the first two characters of the language id plus
			// "&page=terms"; e.g. "en-US" gives baseUrl + "en&page=terms".
			String info_url = baseUrl + langID.substring(0, 2) + "&page=terms";
			try {
				log.info("info_url = " + info_url);
				album.platformRequest(info_url);
			} catch (ConnectionNotFoundException ex) {
				log.error("commandAction(), ConnectionNotFoundException: " + ex);
			}

		} else if (c == Commands.okCommand) {
			try {
				model.setTermsAccepted(true);
				this.screen.setState(10);
				album.showMediaController();
			} catch (Exception e) {
				log.info("commandAction() #2 Exception: " + e);
			}
		} else if (c == Commands.stopCommand) {

			album.exitApp();
		} else if (c == declineCommand) {
			try {
				log.info("Decline the term of condition");
				model.setTermsAccepted(true);
				album.exitApp();
			} catch (Exception e) {
				log.info("commandAction() #2 Exception: " + e);
			}
		}
	}

	public void handleResponse(String res) {
		log.info("result...here, res=" + res);
		log.info(">>>> " + res.substring(0, 3) + ".");
		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + retryCount);
		// Only replies whose first three characters are "200" are parsed further. Any other reply
		// shows its text after those three characters, e.g. "500Server busy" shows "Server busy".
		if (res.substring(0, 3).equals("200")) {

			if (parseStatus(res).equals("Sub : 1")) {
				log.info("User Already Exist...");

				// A user found after a registration retry gets an alert whose OK leads on; a user
				// found at once is accepted and sent straight to the main menu.
				if (registering) {

					album.showScreen(createAlert(LocaleStrings.getString(136),
							LocaleStrings.getString(60), Commands.okCommand));

				} else {
					try {
						model.setTermsAccepted(true);
						this.screen.setState(10);
						album.showMainMenu();
					} catch (Exception e) {
						log.info("commandAction() #2 Exception: " + e);
					}
				}

			} else if (parseStatus(res).equals("Sub : -1")) {
				log.info("Not Possible to use the Service!");

				try {
					model.setTermsAccepted(false);
					album.showScreen(createAlert(LocaleStrings
							.getString(146),
							LocaleStrings.getString(4), Commands.stopCommand));

				} catch (Exception e) {
					log.error("commandAction() #1 Exception: " + e);
				}

			} else if (parseStatus(res).equals("Sub : 2") && retryCount < 4) {
				log.info("We are registering you, please wait!");
				retryCount++;
				registering = true;

				if (minimized) {
					try {
						log.info("_minimize = " + minimized);
						album.showScreen(createAlert(
								LocaleStrings.getString(77),
								LocaleStrings.getString(0), backCommand));
						minimized = false;
						new RegistrationRequest(this);

					} catch (Exception e) {
					}
				} else {
					try {
						log.info("_minimize here = " + minimized);

						new RegistrationRequest(this);
					} catch (Exception e) {
					}
				}
			} else if (parseStatus(res).equals("Sub : 2") && retryCount >= 4) {

				album.showScreen(createAlert(LocaleStrings
						.getString(76),
						LocaleStrings.getString(159),
						Commands.stopCommand));
			} else if (parseStatus(res).equals("Sub : -10")) {
				log.info("Roaming not available!");

				try {
					model.setTermsAccepted(false);
					album.showScreen(createAlert(LocaleStrings
							.getString(102),
							LocaleStrings.getString(59),
							Commands.stopCommand));

				} catch (Exception e) {
					log.error("commandAction() #1 Exception: " + e);
				}
			}
		} else {
			log.info("Not Correct...........");
			try {
				model.setTermsAccepted(false);
				album.showScreen(createAlert(
						LocaleStrings.getString(106),
						res.substring(3, res.length()), Commands.stopCommand));

			} catch (Exception e) {
				log.error("commandAction() #1 Exception: " + e);
			}
		}
	}

	/**
	 * Reads the character after the first "Sub : " and returns the matching constant: '1' and '2'
	 * map directly, and after '-' a '0' two places on means "-10", else "-1". Any other character
	 * returns the input itself, which no branch of handleResponse matches. If "Sub : " is missing,
	 * indexOf gives -1 and the character at index 5 is read.
	 */
	public String parseStatus(String xml) {
		String statusType = xml;
		int start = xml.indexOf("Sub : ") + 6;
		switch (statusType.charAt(start)) {
		case '1':
			statusType = subscriptionStates[0];
			break;
		case '2':
			statusType = subscriptionStates[1];
			break;
		case '-':
			if (statusType.charAt(start + 2) == '0') {
				statusType = subscriptionStates[3];
			} else
				statusType = subscriptionStates[2];
			break;
		}

		return statusType;
	}

	/**
	 * Builds a form with a single command; this object is its listener, so the command reaches
	 * commandAction.
	 */
	private FormScreen createAlert(String title, String text, Command dismiss) {
		FormScreen alert = new FormScreen(title, DisplayHelper.termsStyle);
		alert.setCommandListener(this);
		alert.addCommand(dismiss);
		alert.appendText(text);

		return alert;
	}
}
