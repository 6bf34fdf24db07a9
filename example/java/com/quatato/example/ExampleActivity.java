/*
 * Builds the example shop screen entirely in code: a vertical LinearLayout holding a title, a Buy
 * button, a Subscribe checkbox, an email field, a two-option radio group, a rating bar and a
 * three-item list. The Buy button adds one to buyClicks on each click. After setContentView, the
 * same root is handed to One.getInstance(this).setInteractionView under the path "/main".
 */
package com.quatato.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quatato.One;

/**
 * The example host app's screen: a few ordinary views made in code, named "/main" for the SDK.
 */
public class ExampleActivity extends Activity {

    /**
     * Incremented once per Buy click on the main thread, and nothing here resets it.
     */
    public int buyClicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // The order of the addView calls fixes the child indexes that ExampleRun uses: index 1 is
        // Buy, index 2 is Subscribe and index 3 is the email field.
        TextView title = new TextView(this);
        title.setText("Example shop");
        root.addView(title);

        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyClicks++;
            }
        });
        root.addView(buy);

        CheckBox subscribe = new CheckBox(this);
        subscribe.setText("Subscribe");
        root.addView(subscribe);

        EditText email = new EditText(this);
        email.setHint("Email");
        root.addView(email);

        RadioGroup delivery = new RadioGroup(this);
        for (String option : new String[]{"Standard", "Express"}) {
            RadioButton button = new RadioButton(this);
            button.setText(option);
            delivery.addView(button);
        }
        root.addView(delivery);

        RatingBar rating = new RatingBar(this);
        root.addView(rating);

        ListView products = new ListView(this);
        products.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{"Savings", "Loans", "Cards"}));
        // The list gets the full width and a fixed height of 600 pixels, instead of the default
        // wrap-content height of a vertical LinearLayout child.
        root.addView(products, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));

        setContentView(root);
        // Called after setContentView, so root is already the activity's content view when the SDK
        // receives it.
        One.getInstance(this).setInteractionView(root, "/main");
    }
}
