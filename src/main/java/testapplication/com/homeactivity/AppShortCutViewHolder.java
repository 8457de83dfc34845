/*
 * Binds one JSON app entry to a list row that shows an icon and a name, with an optional count in
 * parentheses. The two-argument bind serves the launcher list: it loads the icon, and a click
 * either launches the app and bumps the count or opens the add-more screen for a result. The
 * three-argument bind serves that add-more screen, where a click hands the chosen package back and
 * closes the screen.
 */
package testapplication.com.homeactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Objects;

import org.json.JSONObject;

public class AppShortCutViewHolder extends RecyclerView.ViewHolder {

    ImageView logo;
    TextView appName;
    boolean isAddMore=false;
    /**
     * Count shown beside the name; zero means it is reloaded from the entry's "cc" value on the
     * next label update.
     */
    long clickCount;

    public AppShortCutViewHolder(@NonNull View itemView) {
        super(itemView);
        logo = itemView.findViewById(R.id.thumbnail);
        appName = itemView.findViewById(R.id.name);
    }

    public void onBind(final JSONObject block) {
        // Holders are recycled, so this reset keeps a previous row's count from carrying over to
        // this entry.
        this.clickCount=0;
        this.isAddMore=block.optString("package_id").equals("com.addmore");
        String logoUrl = block.optString("img");
        if (isAddMore) {
            Glide.with(itemView.getContext()).load(R.drawable.add_more).into(logo);
        } else {
            // With no image URL the icon comes from the installed package; if that package is not
            // installed, the exception is only printed.
            if (TextUtils.isEmpty(logoUrl)) {
                PackageManager packageManager = ContextHelper.Companion.getContext().getPackageManager();
                try {
                    Drawable icon = packageManager.getApplicationIcon(block.optString("package_id"));
                    logo.setImageDrawable(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Glide.with(itemView.getContext()).load(logoUrl).centerCrop().into(logo);
            }
        }
        setNameAndCount(block);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isAddMore){
                    // The count lives only on this holder, so a later rebind shows the entry's
                    // "cc" again; with cc 3, a click moves the label from "Notes ( 3 )" to "Notes
                    // ( 4 )".
                    clickCount++;
                    setNameAndCount(block);
                    AppRedirectUtils.Companion.openApp(block.optString("package_id"),block.optString("name")); }
                    else{
                    // Requires the shared context to be the MainActivity; the result comes back
                    // under request code 0.
                    Intent intent=new Intent(ContextHelper.Companion.getContext(),AddMoreAppsActivity.class);
                    ((MainActivity)ContextHelper.Companion.getContext()).startActivityForResult(intent,0);
                }
            }
        });
    }

    private void setNameAndCount(JSONObject block) {
        // A missing or zero "cc" keeps the count at zero, so the label is just the name.
        if (clickCount == 0) {
            clickCount = block.optLong("cc");
        }
        appName.setText(block.optString("name") + (clickCount > 0 ? " ( " + clickCount + " )" : ""));
    }

    /**
     * Row for the add-more screen, which must be the shared context: it has no icon and larger
     * text, and a click returns package_id and name in a Bundle under the "data" extra with
     * RESULT_OK.
     */
    public void onBind(final JSONObject block, boolean isLocal) {
        setNameAndCount(block);
        logo.setVisibility(View.GONE);
        appName.setTextSize(20);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("package_id", block.optString("package_id"));
                bundle.putString("name", block.optString("name"));
                Intent intent=new Intent();
                intent.putExtra("data",bundle);
                ((AddMoreAppsActivity)Objects.requireNonNull(ContextHelper.Companion.getContext())).setResult(Activity.RESULT_OK,intent);
                ((AddMoreAppsActivity) ContextHelper.Companion.getContext()).finish();
            }

        });
    }
}
