/* Stand-in for the game library (libTrivOne.so), the NativeActivity's entry point: under Robolectric
   the native glue never starts, and the engine stand-in (gameplay.c) hears the activity's calls. */
void ANativeActivity_onCreate(void *activity, void *savedState, unsigned long savedStateSize) {
}
