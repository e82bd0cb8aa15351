package talbevan.com.smartdashcam;

/**
 * The main screen held in portrait (screen mode 2); the manifest fixes its orientation.
 */
public class MainActivityPortrait extends MainActivity {
}
