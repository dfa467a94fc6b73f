package cache;

import b0.a_2;

/**
 * The game's set of cached file extensions; GameWebController adds and removes its own.
 */
public class GameExtensionConfig extends a_2 {
}
