/*
 * Shows an info page whose three link buttons each open a web page in WebViewCommon, and whose
 * close button hands control back to the host activity's back handling. onCreate loads the Avenir
 * typeface and onCreateView then applies it, so the fragment relies on the lifecycle calling
 * onCreate first. Each link button gets its own listener from webViewListenerAttach, which carries
 * a fixed URL and title into the launch intent as extras. The page number given to create is
 * stored in the arguments bundle under "ARG_PAGE".
 */
package com.welvario.android.swyftapi.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.WebViewCommon;

public class FragmentProfilePage extends Fragment {
    private static final String TAG = "ImageGridFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSize;
    Typeface custom_font;
    Typeface avenirfont;
    private Button buttonClose;
    private Button buttonContactUs;
    private Button buttonPrivacyPolicy;
    private Button buttonTerms;

    private static final String CONTACT_URL = "https://vendor.example/keyboard-form-submit.php";
    private static final String SUPPORT_URL = "http://vendor.example/terms.html";
    private static final String TERMS_URL = "http://vendor.example/terms.html";
    private static final String PRIVACY_URL = "http://vendor.example/privacypolicy.html";

    private static final String CONTACT_TITLE = "Contact Us";
    private static final String SUPPORT_TITLE = "Support";
    private static final String TERMS_TITLE = "License Agreement";
    private static final String PRIVACY_TITLE = "Privacy Policy";


    public FragmentProfilePage() {
    }

    /**
     * Builds the fragment with its page number in the arguments bundle, so the value survives the
     * framework re-creating the fragment.
     */
    public static FragmentProfilePage create(int pageNumber) {
        FragmentProfilePage fragment = new FragmentProfilePage();
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in onCreateView because onCreate runs first, so the typeface is
        // ready when the three link buttons are styled.
        avenirfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirLTStd-Book.otf");
    }

    /**
     * Returns a new listener bound to one URL and title pair, so one method serves every link
     * button. Each click starts WebViewCommon with the pair as the "URL" and "TITLE" extras.
     */
    public View.OnClickListener webViewListenerAttach(final String URL, final String title) {
        View.OnClickListener webViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(FragmentProfilePage.this.getActivity(), WebViewCommon.class);
                mainIntent.putExtra("URL", URL);
                mainIntent.putExtra("TITLE", title);

                // The incoming page slides up while the current screen uses the "stay" animation,
                // so the web page appears to rise over this one.
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(FragmentProfilePage.this.getActivity(), R.anim.slide_in_up, R.anim.stay).toBundle();
                FragmentProfilePage.this.getActivity().startActivity(mainIntent, bndlanimation);
            }
        };
        return webViewOnClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_page, container, false);

        // Only the close button uses this typeface, and it is reloaded from assets each time the
        // view is created.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/zz_gizmo.ttf");

        buttonClose = (Button) v.findViewById(R.id.buttonClose);
        buttonContactUs = (Button) v.findViewById(R.id.buttonContactUs);
        buttonPrivacyPolicy = (Button) v.findViewById(R.id.buttonPrivacyPolicy);
        buttonTerms = (Button) v.findViewById(R.id.buttonTerms);

        buttonContactUs.setTypeface(avenirfont);
        buttonPrivacyPolicy.setTypeface(avenirfont);
        buttonTerms.setTypeface(avenirfont);

        // Contact, terms and privacy each map to their own URL and title constant.
        buttonContactUs.setOnClickListener(webViewListenerAttach(CONTACT_URL, CONTACT_TITLE));
        buttonTerms.setOnClickListener(webViewListenerAttach(TERMS_URL, TERMS_TITLE));
        buttonPrivacyPolicy.setOnClickListener(webViewListenerAttach(PRIVACY_URL, PRIVACY_TITLE));

        buttonClose.setTypeface(custom_font);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reuses the activity's back handling, so whatever back does in the host
                // activity is what this button does.
                FragmentProfilePage.this.getActivity().onBackPressed();
            }
        });

        return v;
    }
}
