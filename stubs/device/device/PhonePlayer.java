/*
 * The stand-in phone's MediaPlayer (see Device; registered in robolectric.properties). Robolectric's, told
 * to start while it plays, plays again from where it last started; a phone's goes on playing (start() has
 * no effect on a player already started).
 */
package device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class PhonePlayer extends ShadowMediaPlayer {

    @Override
    @Implementation
    protected void start() {
        if (getState() != State.STARTED) {
            super.start();
        }
    }
}
