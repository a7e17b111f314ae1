/*
 * Fills three rule sections from an Item: the sharer's rules, the cancellation policy and the
 * overdue charge. Each section either shows a grey placeholder, with no tap action and its "more"
 * label hidden, or shows the real text and opens a MessageDialog with the full content when
 * tapped. The cancellation and overdue sections are mutually exclusive: a top category of "1"
 * shows only the overdue section, and any other value shows only the cancellation section.
 * initViews must run before bindData, and the context must be an Activity or opening a dialog
 * throws.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.MessageDialog;
import com.app.dragondrum.shareapp.rsp.Item;

import java.util.ArrayList;

public final class RulesInfoView extends BaseLayoutHolder
{
    LinearLayout normalRulesLayout;
    private LinearLayout cancelRulesLayout;
    private LinearLayout damageRulesLayout;

    TextView normalRules;
    private TextView cancelRules;
    TextView damageRules;

    TextView moreNormalRules;
    private TextView moreCancelRules;
    private TextView moreDamageRules;

    // EXTERNAL
    Context context16;

    // CONSTRUCTOR
    public RulesInfoView( Context context16 )
    {
        super( context16 );
        this.context16 = context16;
    }

    // POWERTOOL
    public static String joinRules( ArrayList<String> rules )
    {
        // Joins the rules with a blank line between each one, so ["A","B","C"] gives
        // "A\n\nB\n\nC". A null or empty list returns null, not an empty string.
        String result = null;

        if( rules != null )
        {
            for( int i=0 ; i<rules.size() ; i++ )
            {
                // The first rule starts the result so that no separator comes before it.
                if( result == null )
                    result = rules.get( i );
                else
                    result += ("\n\n" + rules.get( i ));
            }
        }

        return result;
    }

    // ABSTRACT
    @Override
    protected final int getLayoutId()
    {
        return R.layout.frg_description_view_rules_info;
    }

    @Override
    protected final void initViews( View view )
    {
        normalRulesLayout = (LinearLayout) view.findViewById( R.id.NormalRulesLayout );
        cancelRulesLayout = (LinearLayout) view.findViewById( R.id.CancelRulesLayout );
        damageRulesLayout = (LinearLayout) view.findViewById( R.id.DamageRulesLayout );

        // --------------------

        normalRules = (TextView) view.findViewById( R.id.NormalRules );
        cancelRules = (TextView) view.findViewById( R.id.CancelRules );
        damageRules = (TextView) view.findViewById( R.id.DamageRules );
        moreNormalRules = (TextView) view.findViewById( R.id.MoreNormalRules );
        moreCancelRules = (TextView) view.findViewById( R.id.MoreCancelRules );
        moreDamageRules = (TextView) view.findViewById( R.id.MoreDamageRules );
    }

    @Override
    protected final void bindData( Object obj )
    {
        final Item item = (Item) obj;

        // 分享人守則 ------------------------------------------------------------------------------------------------------------------------------------

        if( item.getRules().size() == 0 )
        {
            // With no rules, any earlier tap action is cleared and the placeholder is shown in the
            // lighter 0xFF999999 grey, not the 0xFF666666 used for real rules. A null rules list
            // throws at size().
            normalRulesLayout.setOnClickListener( null );
            normalRules.setText( "無自訂任何分享人守則..." );
            normalRules.setTextColor( 0xFF999999 );
            moreNormalRules.setVisibility( View.GONE );
        }
        else
        {
            // The full text is set first; the layout listener below can only tell whether it was
            // cut after the TextView has been laid out.
            normalRules.setText( joinRules( item.getRules() ) );
            normalRules.setTextColor( 0xFF666666 );

            // 行數太多的截斷設定
            normalRules.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public final void onGlobalLayout()
                {
                    // If the text held by the laid-out TextView differs from the full joined
                    // string, the display is treated as cut: the "more" label appears and a tap
                    // opens a MessageDialog with every rule. Otherwise the label is hidden and the
                    // row takes no taps.
                    if( normalRules.getLayout().getText().toString().equals( joinRules( item.getRules() ) ) == false )
                    {
                        moreNormalRules.setVisibility( View.VISIBLE );

                        normalRulesLayout.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public final void onClick( View view )
                            {
                                new MessageDialog( (Activity)context16, "分享人守則", joinRules( item.getRules() ) ).show();
                            }
                        } );
                    }
                    else
                    {
                        moreNormalRules.setVisibility( View.GONE );
                        normalRulesLayout.setOnClickListener( null );
                    }

                    // ----------------------------------------------------

                    damageRules.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                }
            } );
        }

        // 退訂政策 -------------------------------------------------------------------------------------------------------------------------------------

        if( item.getTop_category().equals( Integer.toString( 1 ) ) )
        {
            // A top category of "1" drops the cancellation section; the overdue section below uses
            // the opposite test, so exactly one of the two is shown.
            cancelRulesLayout.setVisibility( View.GONE );
        }
        else
        {
            cancelRulesLayout.setVisibility( View.VISIBLE );

            // A null policy list throws here; an empty one shows the placeholder and removes the
            // tap action.
            if( item.getCancel_policys().size() == 0 )
            {
                moreCancelRules.setVisibility( View.GONE );
                cancelRulesLayout.setOnClickListener( null );
                cancelRules.setText( "無自訂任何退訂政策..." );
                cancelRules.setTextColor( 0xFF999999 );
            }
            else
            {
                moreCancelRules.setVisibility( View.VISIBLE );

                String cancelRule;
                // Only the first policy is used: its advance_day and rate replace {day} and
                // {percent} in CancelRuleDesc_1. For example, day 3 and rate 50 turn "{day}" into
                // "3" and "{percent}" into "50". The result is rendered as HTML.
                cancelRule = context16.getString( R.string.CancelRuleDesc_1 )
                                      .replace( "{day}", Integer.toString( item.getCancel_policys().get( 0 ).getAdvance_day() ) )
                                      .replace( "{percent}", Integer.toString( item.getCancel_policys().get( 0 ).getRate() ) );

                String cancelRuleDetail = "";
                // The dialog text uses CancelRuleDesc_3, filled in from the same first policy.
                cancelRuleDetail += context16.getString( R.string.CancelRuleDesc_3 )
                                             .replace( "{day}", Integer.toString( item.getCancel_policys().get( 0 ).getAdvance_day() ) )
                                             .replace( "{percent}", Integer.toString( item.getCancel_policys().get( 0 ).getRate() ) );

                String cancelaRuleNote = "";
                cancelaRuleNote += context16.getString( R.string.CancelRuleDesc_2 );

                cancelRules.setText( Html.fromHtml( cancelRule ) );

                // cancelRuleDetail and cancelaRuleNote are reassigned with +=, so they are not
                // effectively final; the anonymous listener captures these final copies instead.
                final String finalCancelRuleDetail = cancelRuleDetail;
                final String finalCancelaRuleNote = cancelaRuleNote;

                cancelRulesLayout.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        // The dialog gets no plain message; its HTML body is the detail, a blank
                        // line written as <br/><br/>, then the CancelRuleDesc_2 note.
                        new MessageDialog( (Activity)context16, "退訂政策", null ).setContentHtml( finalCancelRuleDetail
                                                                                                  + "<br/><br/>"
                                                                                                  + finalCancelaRuleNote )
                                                                                  .show();
                    }
                } );
            }
        }

        // 逾期金賠償 ----------------------------------------------------------------------------------------------------------------------------------

        if( item.getTop_category().equals( Integer.toString( 1 ) ) == false )
        {
            damageRulesLayout.setVisibility( View.GONE );
        }
        else
        {
            damageRulesLayout.setVisibility( View.VISIBLE );

            // A zero overdue rate shows the placeholder instead of a charge.
            if( item.getOverdue_rate() == 0 )
            {
                moreDamageRules.setVisibility( View.GONE );
                damageRulesLayout.setOnClickListener( null );
                damageRules.setText( "分享人沒有制訂逾期金..." );
                damageRules.setTextColor( 0xFF999999 );
            }
            else
            {
                moreDamageRules.setVisibility( View.VISIBLE );

                String damageRuleDesc;
                // The charge is deposit × overdue_rate / 100, rounded up. Deposit 999 with rate 5
                // gives 49.95, so 50; deposit 1000 with rate 15 gives exactly 150. Here it fills
                // {price} with an "NTD$" prefix.
                damageRuleDesc = context16.getString( R.string.DamageRuleDesc_1 )
                        .replace( "{price}", "NTD$" + Integer.toString( (int) Math.ceil( (double) item.getDeposit() * item.getOverdue_rate() / 100.0 ) ) );

                String damageRuleDetail = "";
                // The dialog detail fills {price} with the same rounded charge, but without the
                // "NTD$" prefix.
                damageRuleDetail += context16.getString( R.string.DamageRuleDesc_3 )
                                             .replace( "{price}", Integer.toString( (int) Math.ceil( (double) item.getDeposit() * item.getOverdue_rate() / 100.0 ) ) );

                String damageRuleNote = "";
                damageRuleNote += context16.getString( R.string.DamageRuleDesc_2 );


                damageRules.setText( Html.fromHtml( damageRuleDesc ) );

                // Final copies for the listener, for the same reason as the cancellation ones.
                final String finalDamageRuleDetail = damageRuleDetail;
                final String finalDamageRuleNote = damageRuleNote;

                damageRulesLayout.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        // The body is the DamageRuleDesc_3 detail, a blank line, then the
                        // DamageRuleDesc_2 note.
                        new MessageDialog( (Activity)context16, "了解逾期金計算公式", null ).setContentHtml( finalDamageRuleDetail
                                                                                                          + "<br/><br/>"
                                                                                                          + finalDamageRuleNote )
                                                                                          .show();
                    }
                } );
            }
        }
    }
}
