/*
 * The start command's entry (see Device): launches the app on the stand-in phone against the
 * stand-in school server and runs the script named by -Dscript=FILE.
 */
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {

    @Test
    public void run() throws Exception {
        Device device = new Device(System.out).launch();
        System.out.println(device.screen());
        String script = System.getProperty("script");
        if (script != null) {
            device.runScript(new File(script));
        }
    }
}
