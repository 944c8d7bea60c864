/*
 * Replacement for the IntentShare library's listener (the library is not served).
 */
package fr.tvbarthel.intentshare;

public interface IntentShareListener {
    void onCompleted(String packageName);

    void onCanceled();
}
