/*
 * Small working replacement for the IntentShare library (not served). deliver() offers the
 * installed apps that take a shared text (and an image, where one is given) in a dialog, sends the
 * picked one the text, the mail subject and body when it is a mail app, or the Twitter body when it
 * is Twitter, and tells the listener which package was picked, or that the dialog was dismissed.
 */
package fr.tvbarthel.intentshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentShare {
    private static final String TWITTER = "com.twitter.android";

    private final Context context;
    private String text = "";
    private String mailSubject = "";
    private String mailBody = "";
    private String twitterBody = "";
    private Uri image;
    private IntentShareListener listener;
    private final Set<String> noImagePackages = new HashSet<>();

    private IntentShare(Context context) {
        this.context = context;
    }

    public static IntentShare with(Context context) {
        return new IntentShare(context);
    }

    public IntentShare text(String text) {
        this.text = text;
        return this;
    }

    public IntentShare mailSubject(String subject) {
        this.mailSubject = subject;
        return this;
    }

    public IntentShare mailBody(String body) {
        this.mailBody = body;
        return this;
    }

    public IntentShare twitterBody(String body) {
        this.twitterBody = body;
        return this;
    }

    public IntentShare image(Uri image) {
        this.image = image;
        return this;
    }

    public IntentShare addExtraProvider(ExtraProvider provider) {
        if (provider.imageDisabled) {
            noImagePackages.add(provider.packageName);
        }
        return this;
    }

    public IntentShare listener(IntentShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void deliver() {
        PackageManager pm = context.getPackageManager();
        final Map<String, String> targets = new LinkedHashMap<>();
        addTargets(pm, new Intent(Intent.ACTION_SEND).setType("text/plain"), targets);
        if (image != null) {
            addTargets(pm, new Intent(Intent.ACTION_SEND).setType("image/*"), targets);
        }
        final Set<String> mailApps = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            mailApps.add(info.activityInfo.packageName);
        }
        final List<String> packages = new ArrayList<>(targets.keySet());
        new AlertDialog.Builder(context)
                .setItems(targets.values().toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = packages.get(which);
                        context.startActivity(buildIntent(packageName, mailApps.contains(packageName)));
                        if (listener != null) {
                            listener.onCompleted(packageName);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    }
                })
                .show();
    }

    private static void addTargets(PackageManager pm, Intent intent, Map<String, String> targets) {
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            targets.put(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm)));
        }
    }

    private Intent buildIntent(String packageName, boolean isMail) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName).setType("text/plain");
        if (isMail) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, mailBody);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, TWITTER.equals(packageName) ? twitterBody : text);
        }
        if (image != null && !noImagePackages.contains(packageName)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static class ExtraProvider {
        private final String packageName;
        private boolean imageDisabled;

        public ExtraProvider(String packageName) {
            this.packageName = packageName;
        }

        public ExtraProvider disableImage() {
            imageDisabled = true;
            return this;
        }
    }
}
