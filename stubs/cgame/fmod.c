/* Stand-in for the FMOD sound libraries libfmod and libfmodstudio: the game only needs them
 * present so that loading them beside libcgame succeeds, so this source is empty. */
