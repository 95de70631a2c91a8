/*
 * Stand-in for the JSR-135 MIDIControl interface, which MicroEmulator 2.0.4 does not ship.
 * Only the members the game calls are declared; the host's players do not offer this control,
 * so getControl answers null for it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {

    void setChannelVolume(int channel, int volume);

    int getChannelVolume(int channel);
}
