/**
 * The first screen: the application's name in the middle while the application starts.
 */
public class SplashScreen extends FormScreen {

    public SplashScreen() {
        super(null, DisplayHelper.alertStyle);
        append(new TextLabel(null, DisplayHelper.midlet.getAppProperty("MIDlet-Name")), DisplayHelper.alertStyle);
    }
}
