/*
 * Landing screen for a visitor who has not signed in. onCreate builds the views, then, when
 * online, fetches specialities and banner image URLs in one request. The callback fills the
 * carousel with up to ten specialities, refreshes it, scrolls to the position from the "listpos"
 * extra, and adds each banner to the flipper. Tapping a card opens the doctor search for that
 * speciality and sends the card position on as "listpos", so a later return reopens the carousel
 * on the same card. initViws must run before the request, since the callback uses the adapter and
 * carousel it creates.
 */
package norbeto.vcdoctor.appnewhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import norbeto.vcdoctor.AsyncTaskN.CommanApiAsync;
import norbeto.vcdoctor.R;
import norbeto.vcdoctor.SignIn;
import norbeto.vcdoctor.Utils.AppConstants;
import norbeto.vcdoctor.Utils.Utility;
import norbeto.vcdoctor.Utils.bennerslider.FlipperLayout;
import norbeto.vcdoctor.Utils.bennerslider.FlipperView;
import norbeto.vcdoctor.appnewhome.descreateview.DiscreteScrollView;
import norbeto.vcdoctor.appnewhome.descreateview.transform.ScaleTransformer;
import norbeto.vcdoctor.entity.NewHomeScreenEntitry;
import norbeto.vcdoctor.interfaceN.AsyncResponse;
import norbeto.vcdoctor.patient.PatSignUp;

import java.util.ArrayList;

public class PatientLandingNewActivity extends AppCompatActivity implements DiscreteScrollView.ScrollStateChangeListener<CategoryAdapter.ViewHolder>,
        DiscreteScrollView.OnItemChangedListener<CategoryAdapter.ViewHolder>,View.OnClickListener
{

    /**
     * Row that setUpCategoryViews rebuilds: one view per speciality plus a trailing "View All"
     * label.
     */
    LinearLayout linearLayout_child;
    private Activity mActivity;

    FlipperLayout flipperLayout;
    DiscreteScrollView descreateview;
    CategoryAdapter categoryAdapter;
    HorizontalScrollView horizontalScrollView;
    /**
     * Backing list for the carousel adapter. It is cleared and refilled in place rather than
     * replaced, so the reference handed to the adapter in setUpDiscreateView stays the one that is
     * updated before notifyDataSetChanged.
     */
    ArrayList<NewHomeScreenEntitry.Speciality> specialityList = new ArrayList<>();

    /**
     * Banner image URLs from the last response; setBanners turns each one into a flipper page.
     */
    ArrayList<String> bannerList = new ArrayList<>();
    /**
     * Carousel position to restore once data arrives; zero when no extras were passed.
     */
    int listPos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_landing_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        mActivity=PatientLandingNewActivity.this;

        // getInt returns 0 when extras exist but lack "listpos", so both branches default to the
        // first card.
        Bundle b = getIntent().getExtras();
        if (b != null){
            listPos = b.getInt("listpos");
        }
        else {
            listPos = 0;
        }
        Log.e("TAG", "onCreate: "+listPos );

        initViws();


        if (Utility.isConnectingToInternet(mActivity))
        {
            CommanApiAsync commanApiAsync = new CommanApiAsync(mActivity, new AsyncResponse() {
                @Override
                public void processFinish(String result) {

                    Log.e("TAG", "processFinish: "+result );
                    try {
                        // A malformed response makes Gson throw; the catch below only prints the
                        // trace, so the carousel and banners stay as they were.
                        NewHomeScreenEntitry newHomeScreenEntitry = new Gson().fromJson(result, NewHomeScreenEntitry.class);
                        if (newHomeScreenEntitry != null) {

                            // Banners and specialities are handled independently, so a response
                            // carrying only one of them still updates that part.
                            if (newHomeScreenEntitry.getBannerList() != null) {
                                bannerList.clear();
                                bannerList.addAll(newHomeScreenEntitry.getBannerList());
                                setBanners();
                            }

                            if (newHomeScreenEntitry.Data != null) {
                                specialityList.clear();

                                // With more than 10 entries, subList(0,10) copies indices 0..9,
                                // i.e. 10 items. For example, 15 entries give 10 and exactly 10
                                // entries give all 10.
                                if ((newHomeScreenEntitry.Data.size())>10)
                                {
                                    specialityList.addAll(newHomeScreenEntitry.getData().subList(0,10));
                                }else
                                {
                                    specialityList.addAll(newHomeScreenEntitry.getData());
                                }
                                categoryAdapter.notifyDataSetChanged();
                                // Scrolling happens after notifyDataSetChanged so the restored
                                // position refers to the newly loaded cards.
                                descreateview.smoothScrollToPosition(listPos);

                            }

                            Log.e("TAG", "processFinish: " + newHomeScreenEntitry.getBannerList().size() + " = " + newHomeScreenEntitry.getData().size());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }, "", AppConstants.MasterApi+ AppConstants.getSpeclityWithBanners);
            commanApiAsync.execute();
        }
        else
        {
            Utility.showToast(mActivity,"No Internet");
        }




    }
    private void initViws()
    {
        flipperLayout = findViewById(R.id.flipper_layout);
        linearLayout_child =findViewById(R.id.linearLayout_child);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // Hides the scroll bar of the scroll view that wraps linearLayout_child.
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        setUpDiscreateView();


        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);

    }

    private void setUpDiscreateView()
    {


         // The activity is handed to the adapter as its View.OnClickListener; onClick expects card
         // views with id container that carry their position as an Integer tag.
         categoryAdapter = new CategoryAdapter(mActivity,specialityList,this);
        descreateview = (DiscreteScrollView)findViewById(R.id.descreateview);
        descreateview.setSlideOnFling(true);
        descreateview.setAdapter(categoryAdapter);
        descreateview.addOnItemChangedListener(this);
        descreateview.addScrollStateChangeListener(this);
        // Starts at the first card; the saved position is applied only after the data loads.
        descreateview.scrollToPosition(0);
        // Cards away from the centre shrink, down to 80% of full size at the smallest.
        descreateview.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());


    }


    /**
     * Appends one FlipperView per URL, in list order; the click handler does nothing.
     */
    private void setBanners() {
            for(int i=0;i<bannerList.size();i++){
                FlipperView flipperView = new FlipperView(getBaseContext());
                flipperView.setImageUrl(bannerList.get(i));
                flipperLayout.addFlipperView(flipperView);

                flipperView.setOnFlipperClickListener(new FlipperView.OnFlipperClickListener() {
                    @Override
                    public void onFlipperClick(FlipperView flipperView) {
                    }
                });
            }
        }

         /**
          * Rebuilds the category row and highlights selectedPosition; tapping an entry rebuilds
          * the row again with that entry selected. The loop runs size+1 times: indexes 0 to size-1
          * become speciality views and index size becomes the "View All" label, so 3 specialities
          * give 4 children.
          */
         private void setUpCategoryViews(int selectedPosition)
         {
             // Clearing first keeps each rebuild from stacking a second set of views.
             linearLayout_child.removeAllViews();
             //+1 mean view all button

             for(int i=0;i<=specialityList.size();i++){

              if (i<=specialityList.size()-1)
              {
                  LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  View layout = inflater.inflate(R.layout.list_item_horizontal_category_view, null);
                  ImageView img_cate = (ImageView) layout.findViewById(R.id.img_cate);
                  TextView tv_catory_name = (TextView) layout.findViewById(R.id.tv_catory_name);


                  // Only the selected entry gets the primary colour and the 1.0 to 1.2 zoom; a
                  // selectedPosition outside the list leaves all entries gray.
                  if (i==selectedPosition)
                  {
                      tv_catory_name.setTextColor(getResources().getColor(R.color.colorPrimary));
                      layout.startAnimation(scaleFaceUpAnimation());
                      layout.setSelected(true);
                  }else
                  {
                      tv_catory_name.setTextColor(getResources().getColor(R.color.gray_new));
                      layout.setSelected(false);
                  }





                  // The icon is looked up by the speciality's name, with the default icon loaded
                  // as the thumbnail shown while the named one loads.
                  String Logurl = AppConstants.SU_BASE_URL + "/data/specialityicons/default.png";
                  String ImageUrl = AppConstants.SU_BASE_URL + "/data/specialityicons/" + specialityList.get(i).getName() + ".png";

                  Log.e("TAG", "setUpCategoryViews: "+ImageUrl+" = "+Logurl );

                  Glide.with(mActivity).load(ImageUrl).thumbnail(Glide.with(mActivity).load(Logurl)).into(img_cate);
                  tv_catory_name.setText(specialityList.get(i).getName());
                  // The index is kept as the tag so the shared click code knows which entry to
                  // select.
                  layout.setTag(i);
                  layout.setOnClickListener(new View.OnClickListener()
                  {
                      @Override
                      public void onClick(View view)
                      {
                          int pos =(int) view.getTag();

                          setUpCategoryViews(pos);

                      }
                });

                  // Add the new category view to the layout.
                  linearLayout_child.addView(layout);
              }else

              {
                  TextView t = new TextView(mActivity);
                  t.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                  t.setGravity(Gravity.CENTER);
                  t.setPadding(10, 10, 10, 10);
                  TypedValue outValue = new TypedValue();
                  // Resolves the theme's selectable-item background so the label gives the
                  // standard touch feedback.
                  getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                  t.setBackgroundResource(outValue.resourceId);
                  t.setText(Html.fromHtml("<b><u>View All</u><b>"));
                  t.setTextColor(mActivity.getResources().getColor(R.color.gray_new));
                  t.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {

                          Utility.showToast(mActivity, "View All");

                      }
                  });

                  // Add the new TextView to the layout.
                  linearLayout_child.addView(t);
              }

              }

         }




    //we use this animation to zoom center selected category
    private Animation scaleFaceUpAnimation() {
        // Scales from 1.0 to 1.2 on both axes around the view's centre.
        Animation ftsCirclesAnim = new ScaleAnimation(1.00f, 1.2f, 1f, 1.20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ftsCirclesAnim.setDuration(500);
        // Keeps the view at 1.2 after the 500 ms run instead of snapping back.
        ftsCirclesAnim.setFillAfter(true);
        ftsCirclesAnim.setInterpolator(new AccelerateInterpolator());

        ftsCirclesAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return ftsCirclesAnim;
    }

    /**
     * Shows the label of the card that settled in the centre; holder can be null, hence the check.
     */
    @Override
    public void onCurrentItemChanged(@Nullable CategoryAdapter.ViewHolder holder, int adapterPosition) {
        if (holder != null) {
            holder.showText();
        }
    }

    /**
     * Labels are hidden while scrolling and shown again by onCurrentItemChanged.
     */
    @Override
    public void onScrollStart(@NonNull CategoryAdapter.ViewHolder holder, int adapterPosition) {
        holder.hideText();
    }

    @Override
    public void onScrollEnd(@NonNull CategoryAdapter.ViewHolder holder, int adapterPosition) {

    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable CategoryAdapter.ViewHolder currentHolder, @Nullable CategoryAdapter.ViewHolder newCurrent) {

    }

    /**
     * Handles clicks from carousel cards (id container) and from the login and sign-up buttons
     * registered in initViws.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.container) {
            int pos = (int) view.getTag();
            try {
                descreateview.smoothScrollToPosition(pos);
                Intent intent = new Intent(PatientLandingNewActivity.this, PatNewSearchDoctorActivity.class);
                // A position past the list sends an empty speciality; otherwise the speciality's
                // abbreviation is the search key.
                if (pos >= specialityList.size()) {
                    intent.putExtra("speciality", "");
                } else {
                    intent.putExtra("speciality", specialityList.get(pos).getAbbreviation());
                }


                // Passed on so the search screen, and later this screen, can restore the same
                // card.
                intent.putExtra("listpos", pos);
                startActivity(intent);
                // This screen is finished, so back from the search screen does not return here
                // through the back stack.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == R.id.btn_signup) {
            startActivity(new Intent(mActivity, PatSignUp.class));
        } else if (i == R.id.btn_login) {
            startActivity(new Intent(mActivity, SignIn.class));
        }
    }


    /**
     * Sends the user to the device home screen instead of a previous activity, then finishes this
     * one.
     */
    @Override
    public void onBackPressed()
    {
       // ACTION_MAIN with CATEGORY_HOME targets the launcher.
       Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }


}
