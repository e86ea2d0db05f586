/*
 * Shows one article in a WebView. initView reads the ArtikelEntity passed in the "item" argument
 * and builds a small HTML page from its title, thumbnail URL and content. It loads that page as
 * inline markup rather than from a URL. setUICallbacks makes the left toolbar icon close the
 * screen, and updateUI sets the toolbar to match the article list screen.
 */
package com.galvovex.fragment.home;

import android.view.View;
import android.webkit.WebView;

import com.galvovex.R;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.entities.ArtikelEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;

public class ArtikelDetailFragment extends BaseFragmentWithActionBar {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private WebView web_artikel;

    private ArtikelEntity artikelEntity;

    private String mParam1;
    private String mParam2;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_artikeldetail;
    }

    @Override
    public void initView(View rootView) {
        // The caller must put a Serializable ArtikelEntity under "item", as ArtikelFragment's item
        // click does; every later step in this method reads from this entity.
        artikelEntity = (ArtikelEntity) getArguments().getSerializable("item");
        web_artikel = (WebView)rootView.findViewById(R.id.web_artikel);

        // The page is a centred title heading, then a centred image whose src is the thumb URL,
        // then the content inside a paragraph; the entity's values are inserted into the markup
        // exactly as they are, with no escaping.
        String pdfData = "<b><h2 align=" +
                '"' + "center" + '"' + ">" + artikelEntity.getTitle() +"</h2></b>\n" +
                "<h2 align=" + '"' + "center" +'"' + ">" + "<img src=\"" + artikelEntity.getThumb() +
                '"' + " weight = 250 " + "height = 150" + "/></h2>" + "\n\n" + "<p>" + artikelEntity.getContent() + "\n";

        web_artikel.getSettings().getJavaScriptEnabled();
        // Wraps the fragment in a body with justified text, so long article paragraphs line up on
        // both edges.
        String encodedHtml = String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", pdfData);
        // loadDataWithBaseURL takes the page itself rather than a URL, and declares it as text/html in UTF-8.
        web_artikel.loadDataWithBaseURL(null, encodedHtml, "text/html", "utf-8", null);

    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // Popping the back stack removes this detail page and returns to the screen that
                // pushed it.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });
    }

    @Override
    public void updateUI() {
        // The toolbar settings are the same as in ArtikelFragment.updateUI, so the bar does not
        // change when moving between the list and an article.
        getBaseActivity().setLeftIcon(R.drawable.back_white);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);

        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(true);
        getBaseActivity().changeHomeToolbarBackground(true);

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.article);
    }

}
