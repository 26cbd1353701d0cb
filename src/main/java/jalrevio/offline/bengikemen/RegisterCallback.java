/*
 * Pair of callbacks through which PushRegistrar reports a registration's outcome as text.
 */
package jalrevio.offline.bengikemen;

interface RegisterCallback {
  void onSuccess(String response);
  void onFailure(String error);
}
