/*
 * Records a day's spending in ten categories plus a total, and shows saved records one at a time,
 * summed by month and summed by year, on four panels of one screen that four tab buttons switch
 * between. All records are read once through ChargeHandler.ReadDiary into ArrayCharge, which every
 * panel works from, and both save paths write the whole list back with ChargeHandler.SaveDiary.
 * The list, month and year panels share the cursor indexDay, and the month and year forward
 * methods also share the flag monthIndexend, so a press on one panel changes where the next press
 * on another starts. Month and year totals come from runs of neighbouring records with equal month
 * or year values, so grouping relies on records staying in the order they were appended.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.ChargeHandler;
import com.gartanor.girl.model.ChargeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 开支
 */
public class ChargeActivity extends Activity implements View.OnClickListener {
    /**
     * Tab buttons: onClick gives the pressed one the x003 background and the other three itemback,
     * and shows only the matching panel.
     */
    private Button btnDailyCharge;  //日记界面里的4个按钮
    private Button btnlist;
    private Button btnMonthCharge;
    private Button btnYearCharge;
    private Button btnBack;
    /**
     * Back and forward buttons for the list, month and year panels; all six move indexDay, and
     * each wraps around the ends of the list.
     */
    private Button btnbefore_list;
    private Button btnbefore_month;
    private Button btnbefore_year;
    private Button btnext_list;
    private Button btnext_month;
    private Button btnext_year;
    private Button btnSaveDailyCharge;  //保存开支日记
    /**
     * Writes the values edited on the list panel into the record at indexDay, then saves the whole
     * list.
     */
    private Button btnSaveList;
    /**
     * Date labels of the list, month and year panels; index 0, 1 and 2 match the select codes of
     * formatDate.
     */
    private TextView[] textDate;
    private View viewDailyCharge;   //日记界面里的4个布局
    private View viewList;
    private View viewMonthCharge;
    private View viewYearCharge;
    private EditText[] editTextCharge;  //编辑框内的10个开支项加上1个总金
    private EditText[] editTextList;    //同上
    /**
     * Month and year sums; index i holds the same category as index i of the edit boxes and of the
     * charge arrays, and index 10 holds the total.
     */
    private TextView[] textViewMonth;
    private TextView[] textViewYear;
    /**
     * Replaced as a whole by initData; the code treats it as being in save order, newest record
     * last.
     */
    private ArrayList<ChargeItem> ArrayCharge; //保存读取的开支记录
    /**
     * Taken once in onCreate, so the date header keeps the day on which the activity was created.
     */
    private Date date;
    /**
     * Reused for every "now" reading; setToNow is called before each read, so its old value never
     * counts.
     */
    private Time time;
    /**
     * Status line of the daily panel; the list panel reports through the dialog of showHintMsg
     * instead.
     */
    private TextView tvHint;
    /**
     * Shared cursor into ArrayCharge. For the list panel it is the record on show; for the month
     * and year panels it is the record just before the shown group, or the last index when that
     * group starts at record 0.
     */
    private int indexDay;
    /**
     * Set when a forward pass wraps back to record 0; the next check or clear in either forward
     * method resets it.
     */
    private boolean monthIndexend;

    /**
     * Builds the screen in a fixed order: the layout first, so findViewById can find the views,
     * then buttons, panels, fields and finally the stored records.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        ExitApplication.getInstance().addActivity(this);
        ArrayCharge = new ArrayList<ChargeItem>();
        // Eleven slots each: ten categories and the total.
        editTextCharge = new EditText[11];
        editTextList = new EditText[11];
        textViewYear = new TextView[11];
        textViewMonth = new TextView[11];
        date = new Date();
        time = new Time();
        textDate = new TextView[3];
        // initData must run last, because it writes to tvHint and hides btnSaveDailyCharge, both
        // looked up by the earlier calls.
        initBtn();
        initViews();
        initEditTexts();
        initTextViews();
        initData();
        // Prints to standard output how many records were read.
        System.out.println("test =" + ArrayCharge.size());
    }

    /**
     * Loads the saved records and, when the newest one carries today's year, month and day, blocks
     * a second daily save by hiding its button.
     */
    private void initData() {
        ArrayCharge = ChargeHandler.ReadDiary(ChargeActivity.this);
        if (ArrayCharge.size() > 0) {
            // Only the newest record is checked, so the test holds only while records stay
            // appended in save order.
            ChargeItem ci = ArrayCharge.get(ArrayCharge.size() - 1);
            time.setToNow();
            // Both sides come from android.text.format.Time fields, so the month values match in
            // their 0 to 11 form without conversion.
            if (time.year == ci.getYear() && time.month == ci.getMonth() && time.monthDay == ci.getDay()) {
                tvHint.setText("今日已保存过,可在明细中修改！");
                btnSaveDailyCharge.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Looks up every entry box and label; the same index means the same category in all four
     * arrays, and code that loops over them depends on that.
     */
    private void initEditTexts() {
        textDate[0] = (TextView) findViewById(R.id.tvdatelist);
        textDate[1] = (TextView) findViewById(R.id.tvdateMonth);
        textDate[2] = (TextView) findViewById(R.id.tvdateYear);

        editTextCharge[0] = (EditText) findViewById(R.id.etTraficcCharge);  //日记界面的
        editTextCharge[1] = (EditText) findViewById(R.id.etMealCharge);
        editTextCharge[2] = (EditText) findViewById(R.id.etHairdressingCharge);
        editTextCharge[3] = (EditText) findViewById(R.id.etstrSocietyCharge);
        editTextCharge[4] = (EditText) findViewById(R.id.etDressingCharge);
        editTextCharge[5] = (EditText) findViewById(R.id.etTourCharge);
        editTextCharge[6] = (EditText) findViewById(R.id.etAmusmentCharge);
        editTextCharge[7] = (EditText) findViewById(R.id.etDailyLifeCharge);
        editTextCharge[8] = (EditText) findViewById(R.id.etLoanCharge);
        editTextCharge[9] = (EditText) findViewById(R.id.etOtherCharge);
        editTextCharge[10] = (EditText) findViewById(R.id.etAmountCharge);

        editTextList[0] = (EditText) findViewById(R.id.et_DailyTraficc);   //明细界面的
        editTextList[1] = (EditText) findViewById(R.id.et_DailyMeal);
        editTextList[2] = (EditText) findViewById(R.id.et_DailyHairdressing);
        editTextList[3] = (EditText) findViewById(R.id.et_DailystrSociety);
        editTextList[4] = (EditText) findViewById(R.id.et_DailyDressing);
        editTextList[5] = (EditText) findViewById(R.id.et_DailyTour);
        editTextList[6] = (EditText) findViewById(R.id.et_DailyAmusment);
        editTextList[7] = (EditText) findViewById(R.id.et_DailyDailyLife);
        editTextList[8] = (EditText) findViewById(R.id.et_DailyLoan);
        editTextList[9] = (EditText) findViewById(R.id.et_DailyOther);
        editTextList[10] = (EditText) findViewById(R.id.et_DailyAmount);

        textViewMonth[0] = (TextView) findViewById(R.id.tvMonth_traficc);    //月
        textViewMonth[1] = (TextView) findViewById(R.id.tvMonth_meal);
        textViewMonth[2] = (TextView) findViewById(R.id.tvMonth_hairdressing);
        textViewMonth[3] = (TextView) findViewById(R.id.tvMonth_society);
        textViewMonth[4] = (TextView) findViewById(R.id.tvMonth_dressing);
        textViewMonth[5] = (TextView) findViewById(R.id.tvMonth_tour);
        textViewMonth[6] = (TextView) findViewById(R.id.tvMonth_amusement);
        textViewMonth[7] = (TextView) findViewById(R.id.tvMonth_dailylife);
        textViewMonth[8] = (TextView) findViewById(R.id.tvMonth_loan);
        textViewMonth[9] = (TextView) findViewById(R.id.tvMonth_other);
        textViewMonth[10] = (TextView) findViewById(R.id.tvMonth_amount);

        textViewYear[0] = (TextView) findViewById(R.id.tvYear_traffic);   //年
        textViewYear[1] = (TextView) findViewById(R.id.tvYear_meal);
        textViewYear[2] = (TextView) findViewById(R.id.tvYear_hairdressing);
        textViewYear[3] = (TextView) findViewById(R.id.tvYear_society);
        textViewYear[4] = (TextView) findViewById(R.id.tvYear_dressing);
        textViewYear[5] = (TextView) findViewById(R.id.tvYear_tour);
        textViewYear[6] = (TextView) findViewById(R.id.tvYear_amusement);
        textViewYear[7] = (TextView) findViewById(R.id.tvYear_dailylife);
        textViewYear[8] = (TextView) findViewById(R.id.tvYear_loan);
        textViewYear[9] = (TextView) findViewById(R.id.tvYear_other);
        textViewYear[10] = (TextView) findViewById(R.id.tvYear_amount);
        // tvHint is looked up here, which is why this method must come before initData.
        tvHint = (TextView) findViewById(R.id.tvDailyHint);
    }

    private void initTextViews() {

    }

    /**
     * 声明和注册所有的button
     */
    private void initBtn() {
        // Looks up all thirteen buttons and sends each click to onClick, which tells them apart by
        // view id.
        btnDailyCharge = (Button) findViewById(R.id.btndailyCharge);       //日
        btnlist = (Button) findViewById(R.id.btnlist);           //明细
        btnMonthCharge = (Button) findViewById(R.id.btnmonthCharge);       //月
        btnYearCharge = (Button) findViewById(R.id.btnyearCharge);       //年
        btnBack = (Button) findViewById(R.id.diarycharge_back);
        btnbefore_list = (Button) findViewById(R.id.btnBefore_list);
        btnbefore_month = (Button) findViewById(R.id.btnBefore_month);
        btnbefore_year = (Button) findViewById(R.id.btnBefore_year);
        btnext_list = (Button) findViewById(R.id.btnNext_list);
        btnext_month = (Button) findViewById(R.id.btnNext_month);
        btnext_year = (Button) findViewById(R.id.btnNext_year);
        btnSaveDailyCharge = (Button) findViewById(R.id.btnDailyChargeSave);  //日记界面里的保存
        btnSaveList = (Button) findViewById(R.id.btnListChargeSave);
        btnDailyCharge.setOnClickListener(this);
        btnlist.setOnClickListener(this);
        btnMonthCharge.setOnClickListener(this);
        btnYearCharge.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnbefore_list.setOnClickListener(this);
        btnbefore_month.setOnClickListener(this);
        btnbefore_year.setOnClickListener(this);
        btnext_list.setOnClickListener(this);
        btnext_month.setOnClickListener(this);
        btnext_year.setOnClickListener(this);
        btnSaveDailyCharge.setOnClickListener(this);
        btnSaveList.setOnClickListener(this);
    }

    /**
     * 声明和注册所有的view
     */
    private void initViews() {
        // Looks up the four panels that onClick shows and hides, then writes today's date into the
        // daily header.
        viewDailyCharge = findViewById(R.id.layoutDailyCharge);       //日
        viewList = findViewById(R.id.layoutList);                     //明
        viewMonthCharge = findViewById(R.id.layoutMonthCharge);       //月
        viewYearCharge = findViewById(R.id.layoutYearCharge);          //年
        initDate();
    }

    /**
     * 设置日期
     */
    private void initDate() {
        TextView tvdate = (TextView) findViewById(R.id.tvDailyDate);
        // The pattern gives a zero-padded month and day, for example 03月07日, unlike formatDate,
        // which writes numbers without padding.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        tvdate.setText(sdf.format(date));
    }

    /**
     * Handles every button of the screen by comparing the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btndailyCharge)    //显示日记布局  隐藏其他
        {
            // Only moves the cursor to the newest record; the daily fields themselves are not
            // refilled.
            if (ArrayCharge.size() > 0) {
                indexDay = ArrayCharge.size() - 1;
            }
            btnDailyCharge.setBackgroundResource(R.drawable.x003);
            btnlist.setBackgroundResource(R.drawable.itemback);
            btnMonthCharge.setBackgroundResource(R.drawable.itemback);
            btnYearCharge.setBackgroundResource(R.drawable.itemback);
            viewDailyCharge.setVisibility(View.VISIBLE);
            viewList.setVisibility(View.GONE);
            viewMonthCharge.setVisibility(View.GONE);
            viewYearCharge.setVisibility(View.GONE);

        } else if (v.getId() == R.id.btnlist)    //显示明细布局 其他的隐藏
        {
            // With no records the list boxes keep whatever they held, since showList is skipped.
            if (ArrayCharge.size() > 0) {
                indexDay = ArrayCharge.size() - 1;

                showList(ArrayCharge, indexDay);
            }
            btnlist.setBackgroundResource(R.drawable.x003);
            btnDailyCharge.setBackgroundResource(R.drawable.itemback);
            btnMonthCharge.setBackgroundResource(R.drawable.itemback);
            btnYearCharge.setBackgroundResource(R.drawable.itemback);
            viewDailyCharge.setVisibility(View.GONE);
            viewList.setVisibility(View.VISIBLE);
            viewMonthCharge.setVisibility(View.GONE);
            viewYearCharge.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnmonthCharge)    //显示月布局   其他隐藏
        {
            // Starts at the newest record and walks back, so the first month shown is the latest
            // one.
            if (ArrayCharge.size() > 0) {
                indexDay = ArrayCharge.size() - 1;
                showMonthChargebefore(ArrayCharge, indexDay);
            }
            btnMonthCharge.setBackgroundResource(R.drawable.x003);
            btnDailyCharge.setBackgroundResource(R.drawable.itemback);
            btnlist.setBackgroundResource(R.drawable.itemback);
            btnYearCharge.setBackgroundResource(R.drawable.itemback);
            viewDailyCharge.setVisibility(View.GONE);
            viewList.setVisibility(View.GONE);
            viewMonthCharge.setVisibility(View.VISIBLE);
            viewYearCharge.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnyearCharge)  //显示年布局  其他隐藏
        {
            // Same start as the month tab, but grouped by year.
            if (ArrayCharge.size() > 0) {
                indexDay = ArrayCharge.size() - 1;
                showYearChargebefore(ArrayCharge, indexDay);
            }
            btnYearCharge.setBackgroundResource(R.drawable.x003);
            btnDailyCharge.setBackgroundResource(R.drawable.itemback);
            btnMonthCharge.setBackgroundResource(R.drawable.itemback);
            btnlist.setBackgroundResource(R.drawable.itemback);
            viewDailyCharge.setVisibility(View.GONE);
            viewList.setVisibility(View.GONE);
            viewMonthCharge.setVisibility(View.GONE);
            viewYearCharge.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.diarycharge_back)   //返回
        {
            finish();
        } else if (v.getId() == R.id.btnBefore_list)   //明细界面里的往前按钮
        {
            if (ArrayCharge.size() > 0) {
                // Steps back one record; from record 0 it wraps to the newest. With three records
                // and indexDay 0 the next record shown is 2.
                indexDay--;
                if (indexDay < 0) {
                    indexDay = ArrayCharge.size() - 1;
                }
                formatDate(ArrayCharge.get(indexDay), 0);
                showList(ArrayCharge, indexDay);
            }

        } else if (v.getId() == R.id.btnBefore_month)   //月界面里的往前按钮
        {
            // Continues from the indexDay left by the last month call, which is the record just
            // before the group on show, so each press shows the group before it.
            if (ArrayCharge.size() > 0) {
                showMonthChargebefore(ArrayCharge, indexDay);
            }

        } else if (v.getId() == R.id.btnBefore_year)  //年界面里的往前按钮
        {
            if (ArrayCharge.size() > 0) {
                showYearChargebefore(ArrayCharge, indexDay);
            }
        } else if (v.getId() == R.id.btnNext_list)   //明细界面里的往后按钮
        {
            if (ArrayCharge.size() > 0) {
                // Steps forward one record; past the newest it wraps to record 0.
                indexDay++;
                if (indexDay == ArrayCharge.size())
                    indexDay = 0;
            }
            // Called even with no records; showList checks the size itself.
            showList(ArrayCharge, indexDay);
        } else if (v.getId() == R.id.btnNext_month)   //月界面里的往后按钮
        {
            if (ArrayCharge.size() > 0) {
                // Uses the same indexDay that showMonthChargebefore left, so back and forward
                // presses can be mixed.
                showMonthChargeNext(ArrayCharge, indexDay);
            }
        } else if (v.getId() == R.id.btnNext_year)   //年界面里的往后按钮
        {
            if (ArrayCharge.size() > 0) {
                showYearChargeNext(ArrayCharge, indexDay);
            }
        } else if (v.getId() == R.id.btnDailyChargeSave)   //日记界面里的保存按钮按钮
        {
            // Builds a new record for today from the ten daily entry boxes.
            ChargeItem cd = new ChargeItem();
            // The id is the list size before the add, so ids follow append order from 0.
            cd.setId(ArrayCharge.size());
            // The date is read at save time. time.month runs 0 to 11 as android.text.format.Time
            // keeps it, which is why formatDate adds 1.
            time.setToNow();
            System.out.println("时间");
            System.out.println(time.year);
            System.out.println(time.yearDay);
            System.out.println(6);
            // The raw Time fields are stored, with the month still 0 to 11.
            cd.setYear(time.year);
            cd.setMonth(time.month);
            cd.setDay(time.monthDay);
            // An empty field counts as 0. Any other text that Float.parseFloat cannot read is told
            // in the hint before the record is added or written.
            try {
                // An empty box counts as 0, so entering only 12.5 for traffic gives a record with
                // traffic 12.5 and nine zero categories.
                if (editTextCharge[0].getText().toString().equals("")) {
                    cd.setTrafficCharge(0);
                } else {
                    cd.setTrafficCharge(Float.parseFloat(editTextCharge[0].getText()
                            .toString()));
                }
                if (editTextCharge[1].getText().toString().equals("")) {
                    cd.setMealCharge(0);
                } else {
                    cd.setMealCharge(Float.parseFloat(editTextCharge[1].getText()
                            .toString()));
                }
                if (editTextCharge[2].getText().toString().equals("")) {
                    cd.setHairdressingCharge(0);
                } else {
                    cd.setHairdressingCharge(Float.parseFloat(editTextCharge[2]
                            .getText().toString()));
                }
    
                if (editTextCharge[3].getText().toString().equals("")) {
                    cd.setSocietyCharge(0);
                } else {
                    cd.setSocietyCharge(Float.parseFloat(editTextCharge[3]
                            .getText().toString()));
                }
                if (editTextCharge[4].getText().toString().equals("")) {
                    cd.setDressingCharge(0);
                } else {
                    cd.setDressingCharge(Float.parseFloat(editTextCharge[4]
                            .getText().toString()));
                }
                if (editTextCharge[5].getText().toString().equals("")) {
                    cd.setTourCharge(0);
                } else {
                    cd.setTourCharge(Float.parseFloat(editTextCharge[5].getText()
                            .toString()));
                }
                if (editTextCharge[6].getText().toString().equals("")) {
                    cd.setAmusementCharge(0);
                } else {
                    cd.setAmusementCharge(Float.parseFloat(editTextCharge[6]
                            .getText().toString()));
                }
                if (editTextCharge[7].getText().toString().equals("")) {
                    cd.setDailyLifeCharge(0);
                } else {
                    cd.setDailyLifeCharge(Float.parseFloat(editTextCharge[7]
                            .getText().toString()));
                }
                if (editTextCharge[8].getText().toString().equals("")) {
                    cd.setLoanCharge(0);
                } else {
                    cd.setLoanCharge(Float.parseFloat(editTextCharge[8].getText()
                            .toString()));
                }
                if (editTextCharge[9].getText().toString().equals("")) {
                    cd.setOtherCharge(0);
                } else {
                    cd.setOtherCharge(Float.parseFloat(editTextCharge[9].getText()
                            .toString()));
                }
            } catch (NumberFormatException e) {
                tvHint.setText("输入金额有误！");
                return;
            }
            // The total comes from the item's own getAmount, not from the total box, so any text
            // typed into that box is overwritten.
            float amount = cd.getAmount();
            cd.setAmountCharge(amount);
            editTextCharge[10].setText(amount + "");
            // Reads the total back from the text just written, so the stored total is the value as
            // the box shows it.
            cd.setAmountCharge(Float.parseFloat(editTextCharge[10].getText()
                    .toString()));
            // Appended at the end, which keeps the newest record last, as initData and the tabs
            // expect.
            ArrayCharge.add(cd);
            if (!ChargeHandler.SaveDiary(ChargeActivity.this, ArrayCharge)) {
                // Taken back, so that another press does not add the record twice.
                ArrayCharge.remove(cd);
                tvHint.setText("保存失败！");
                return;
            }
            tvHint.setText("保存成功，可在明细项修改！");
            // Hiding the button allows one save per open screen. initData hides it again on later
            // opens the same day.
            btnSaveDailyCharge.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnListChargeSave) //明细界面里的保存按钮按钮
        {

            // With no records there is nothing at indexDay to edit, so the press does nothing.
            if (ArrayCharge.size() > 0) {
                // Empty boxes become "0.0" so Float.parseFloat below cannot fail on them; the
                // total box is included but is rewritten after the sum.
                for (int i = 0; i < editTextList.length; i++) {
                    if (editTextList[i].getText().toString().equals(""))
                        editTextList[i].setText("0.0");
                }
                // The record is changed in place inside ArrayCharge, so SaveDiary below writes the
                // edited values.
                ChargeItem cd = ArrayCharge.get(indexDay);
                // If a later box fails to parse, the setters before it have already run on the
                // record in memory, while the stored file is left as it was.
                try {
                    cd.setTrafficCharge(Float.parseFloat(editTextList[0].getText()
                            .toString()));
                    cd.setMealCharge(Float.parseFloat(editTextList[1].getText()
                            .toString()));
                    cd.setHairdressingCharge(Float.parseFloat(editTextList[2]
                            .getText().toString()));
                    cd.setSocietyCharge(Float.parseFloat(editTextList[3].getText()
                            .toString()));
                    cd.setDressingCharge(Float.parseFloat(editTextList[4].getText()
                            .toString()));
                    cd.setTourCharge(Float.parseFloat(editTextList[5].getText()
                            .toString()));
                    cd.setAmusementCharge(Float.parseFloat(editTextList[6].getText()
                            .toString()));
                    cd.setDailyLifeCharge(Float.parseFloat(editTextList[7].getText()
                            .toString()));
                    cd.setLoanCharge(Float.parseFloat(editTextList[8].getText()
                            .toString()));
                    cd.setOtherCharge(Float.parseFloat(editTextList[9].getText()
                            .toString()));
                } catch (NumberFormatException e) {
                    // showHintMsg must run first: it creates the dialog, assigns hintText and sets
                    // a default text that the next line replaces.
                    showHintMsg();
                    hintText.setText("输入金额有误！");
                    return;
                }

                // Summed from the ten boxes just parsed, so no exception can come from here.
                float amount = getAmount(editTextList);
                cd.setAmountCharge(amount);
                editTextList[10].setText(amount + "");
                // The whole list is written, not only the edited record.
                boolean saved = ChargeHandler.SaveDiary(ChargeActivity.this, ArrayCharge);
                System.out.println("保存更新");
                // The dialog opens with a success text and is switched to the failure text only
                // when SaveDiary returned false.
                showHintMsg();
                if (!saved)
                    hintText.setText("保存失败!");
            }

        }
    }

    /**
     * @return 各个项之和
     */
    private float getAmount(EditText[] et) {
        // Adds every box except the last, which holds the total; boxes with 1, 2 and 0.0 give 3.0.
        float amount = 0;
        for (int i = 0; i < et.length - 1; i++) {
            amount += Float.parseFloat(et[i].getText().toString());
        }
        return amount;
    }

    /**
     * @param list 视图中显示的对象集合
     */
    private void showList(ArrayList<ChargeItem> list, int index) {
        // Fills the list panel from the record at index; the caller keeps index within the list.
        if (list.size() > 0) {
            // The label shows year, month and day, with the month shifted from 0-11 to 1-12.
            textDate[0].setText(formatDate(list.get(index), 0));
            ChargeItem cd = list.get(index);
            editTextList[0].setText(cd.getTrafficCharge() + "");
            editTextList[1].setText(cd.getMealCharge() + "");
            editTextList[2].setText(cd.getHairdressingCharge() + "");
            editTextList[3].setText(cd.getSocietyCharge() + "");
            editTextList[4].setText(cd.getDressingCharge() + "");
            editTextList[5].setText(cd.getTourCharge() + "");
            editTextList[6].setText(cd.getAmusementCharge() + "");
            editTextList[7].setText(cd.getDailyLifeCharge() + "");
            editTextList[8].setText(cd.getLoanCharge() + "");
            editTextList[9].setText(cd.getOtherCharge() + "");
            // The total shown is the one stored, not summed again from the boxes.
            editTextList[10].setText(cd.getAmountCharge() + "");
        }

    }

    /**
     * @param list  要显示的集合
     */
    private void showMonthChargebefore(ArrayList<ChargeItem> list, int index) //月
    {
        // Sums the run of records with the month value of list[index], walking back from index.
        // With month values 3,3,4,4,4 and index 4, records 4, 3 and 2 are summed, record 1 breaks
        // the run and indexDay becomes 1. A second call from 1 sums records 1 and 0, and reaching
        // 0 sets indexDay to 4, so the next call wraps to the newest group. Only the month field
        // is compared, not the year.
        int month = list.get(index).getMonth();
        float[] charge = new float[11];
        for (int i = index; i >= 0; i--) {
            ChargeItem item = list.get(i);
            if (month == item.getMonth()) {
                charge[0] += item.getTrafficCharge();
                charge[1] += item.getMealCharge();
                charge[2] += item.getHairdressingCharge();
                charge[3] += item.getSocietyCharge();
                charge[4] += item.getDressingCharge();
                charge[5] += item.getTourCharge();
                charge[6] += item.getAmusementCharge();
                charge[7] += item.getDailyLifeCharge();
                charge[8] += item.getLoanCharge();
                charge[9] += item.getOtherCharge();
                charge[10] += item.getAmountCharge();
                // The run reached the oldest record, so the cursor wraps to the newest one.
                if (i == 0) {
                    indexDay = list.size() - 1;
                }
            } else {
                // First record outside the run; it is the start point for the next back press.
                indexDay = i;
                break;
            }
        }
        // The last index here means the shown group began at record 0, so the label is taken from
        // there.
        if (indexDay == list.size() - 1) {
            textDate[1].setText(formatDate(list.get(0), 1));
        } else {
            // Otherwise the group begins just after indexDay, and that record names the month.
            textDate[1].setText(formatDate(list.get(indexDay + 1), 1));
        }
        for (int i = 0; i < textViewMonth.length; i++) {
            textViewMonth[i].setText(charge[i] + "");
        }
    }

    /**
     * @param list  要显示的集合
     */
    private void showYearChargebefore(ArrayList<ChargeItem> list, int index) //年
    {
        // Works as showMonthChargebefore but groups by year and writes to textDate[2] and
        // textViewYear.
        int year = list.get(index).getYear();
        float[] charge = new float[11];
        for (int i = index; i >= 0; i--) {
            ChargeItem item = list.get(i);
            if (year == item.getYear()) {
                charge[0] += item.getTrafficCharge();
                charge[1] += item.getMealCharge();
                charge[2] += item.getHairdressingCharge();
                charge[3] += item.getSocietyCharge();
                charge[4] += item.getDressingCharge();
                charge[5] += item.getTourCharge();
                charge[6] += item.getAmusementCharge();
                charge[7] += item.getDailyLifeCharge();
                charge[8] += item.getLoanCharge();
                charge[9] += item.getOtherCharge();
                charge[10] += item.getAmountCharge();
                if (i == 0) {
                    indexDay = ArrayCharge.size() - 1;
                }
            } else {
                indexDay = i;
                break;
            }
        }
        if (indexDay == list.size() - 1) {
            textDate[2].setText(formatDate(list.get(0), 2));
        } else {
            // Unlike the month version this uses index, the first record summed; it has the same
            // year as the group, and the label shows only the year.
            textDate[2].setText(formatDate(list.get(index), 2));
        }
        for (int i = 0; i < textViewYear.length; i++) {
            textViewYear[i].setText(charge[i] + "");
        }
    }

    private void showYearChargeNext(ArrayList<ChargeItem> list, int index) //年
    {
        // Works as showMonthChargeNext but groups by year and writes to textDate[2] and
        // textViewYear; monthIndexend is shared with that method.
        int year;
        float[] charge = new float[11];
        // The last index means the shown group began at record 0, so the group to skip is the
        // first one.
        if (indexDay + 1 == list.size()) {
            indexDay = 0;
            year = list.get(indexDay).getYear();
            // Skips the group starting at indexDay and lands on the start of the next; if the
            // group runs to the end, the list holds one year and the pass wraps to 0 with the flag
            // set.
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (year == item.getYear()) {
                    if (i == list.size() - 1) {
                        indexDay = 0;
                        monthIndexend = true;
                    }

                } else {
                    indexDay = i;
                    break;
                }
            }
            // Sums the group that starts at indexDay and leaves indexDay on the record before it,
            // or on the last index when the group starts at 0.
            year = list.get(indexDay).getYear();
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (year == item.getYear()) {
                    charge[0] += item.getTrafficCharge();
                    charge[1] += item.getMealCharge();
                    charge[2] += item.getHairdressingCharge();
                    charge[3] += item.getSocietyCharge();
                    charge[4] += item.getDressingCharge();
                    charge[5] += item.getTourCharge();
                    charge[6] += item.getAmusementCharge();
                    charge[7] += item.getDailyLifeCharge();
                    charge[8] += item.getLoanCharge();
                    charge[9] += item.getOtherCharge();
                    charge[10] += item.getAmountCharge();
                    // The group reached the end: with the flag set it started at 0, so the cursor
                    // goes to the last index; otherwise it goes to the record before the group.
                    if (i == list.size() - 1) {
                        System.out.println(monthIndexend);
                        if (monthIndexend) {
                            indexDay = list.size() - 1;
                            monthIndexend = false;
                        } else {
                            indexDay--;
                        }

                    }
                } else {
                    // Leaving the group: one step back gives the record before the group; the flag
                    // case sets the last index instead, matching the rule for groups that start at
                    // 0.
                    indexDay--;
                    if (monthIndexend) {
                        indexDay = list.size() - 1;
                        monthIndexend = false;
                    }
                    break;
                }
            }

        } else {
            // Cleared first, so a value left by an earlier pass or by the month methods does not
            // change this one.
            monthIndexend = false;
            // indexDay + 1 is the first record of the shown group; the first loop skips that
            // group.
            indexDay++;
            year = list.get(indexDay).getYear();
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (year == item.getYear()) {
                    if (i == list.size() - 1) {
                        indexDay = 0;
                        monthIndexend = true;
                    }

                } else {
                    indexDay = i;
                    break;
                }
            }
            year = list.get(indexDay).getYear();
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (year == item.getYear()) {
                    charge[0] += item.getTrafficCharge();
                    charge[1] += item.getMealCharge();
                    charge[2] += item.getHairdressingCharge();
                    charge[3] += item.getSocietyCharge();
                    charge[4] += item.getDressingCharge();
                    charge[5] += item.getTourCharge();
                    charge[6] += item.getAmusementCharge();
                    charge[7] += item.getDailyLifeCharge();
                    charge[8] += item.getLoanCharge();
                    charge[9] += item.getOtherCharge();
                    charge[10] += item.getAmountCharge();
                    if (i == list.size() - 1) {
                        indexDay--;
                    }
                } else {
                    indexDay--;
                    if (monthIndexend) {
                        indexDay = list.size() - 1;
                        monthIndexend = false;
                    }
                    break;
                }
            }
        }

        // The last index means the shown group starts at record 0; otherwise it starts at indexDay
        // + 1.
        if (indexDay == list.size() - 1) {
            textDate[2].setText(formatDate(list.get(0), 2));
        } else {
            textDate[2].setText(formatDate(list.get(indexDay + 1), 2));
        }
        for (int i = 0; i < textViewYear.length; i++) {
            textViewYear[i].setText(charge[i] + "");
        }
    }

    /**
     * @param list  要显示的集合
     */
    private void showMonthChargeNext(ArrayList<ChargeItem> list, int index) //月
    {
        // Moves forward one month group. The first loop skips the group starting at indexDay + 1
        // and lands on the start of the next one, wrapping to 0 with monthIndexend set when that
        // group runs to the end; the second loop sums from there. With month values 3,3,4,4,4 and
        // indexDay 1, the first loop wraps to 0, records 0 and 1 are summed, and indexDay ends at
        // 4, the value that marks a group starting at 0.
        System.out.println("next   index===" + index);
        int month;
        float[] charge = new float[11];
        // The last index means the shown group began at record 0, so the group to skip is the
        // first one.
        if (indexDay + 1 == list.size()) {
            indexDay = 0;
            month = list.get(indexDay).getMonth();
            // Finds the start of the second group; if the first group runs to the end, the list
            // holds one month, indexDay stays 0 and the flag is set.
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (month == item.getMonth()) {
                    if (i == list.size() - 1) {
                        indexDay = 0;
                        monthIndexend = true;
                    }

                } else {
                    indexDay = i;
                    break;
                }
            }
            // Sums the group starting at indexDay, comparing only the month field, and leaves
            // indexDay on the record before it.
            month = list.get(indexDay).getMonth();
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (month == item.getMonth()) {
                    charge[0] += item.getTrafficCharge();
                    charge[1] += item.getMealCharge();
                    charge[2] += item.getHairdressingCharge();
                    charge[3] += item.getSocietyCharge();
                    charge[4] += item.getDressingCharge();
                    charge[5] += item.getTourCharge();
                    charge[6] += item.getAmusementCharge();
                    charge[7] += item.getDailyLifeCharge();
                    charge[8] += item.getLoanCharge();
                    charge[9] += item.getOtherCharge();
                    charge[10] += item.getAmountCharge();
                    // The group reached the end: with the flag set it started at 0, so the cursor
                    // goes to the last index; otherwise it goes to the record before the group.
                    if (i == list.size() - 1) {
                        System.out.println(monthIndexend);
                        if (monthIndexend) {
                            indexDay = list.size() - 1;
                            monthIndexend = false;
                        } else {
                            indexDay--;
                        }

                    }
                } else {
                    // One step back gives the record before the group; the flag case replaces that
                    // with the last index, which marks a group that starts at record 0.
                    indexDay--;
                    if (monthIndexend) {
                        indexDay = list.size() - 1;
                        monthIndexend = false;
                    }
                    break;
                }
            }

        } else {
            // Cleared first, so a value left by an earlier pass or by the year methods does not
            // change this one.
            monthIndexend = false;
            // indexDay + 1 is the first record of the shown group; the loop below skips that
            // group.
            indexDay++;
            month = list.get(indexDay).getMonth();
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (month == item.getMonth()) {
                    if (i == list.size() - 1) {
                        indexDay = 0;
                        monthIndexend = true;
                    }

                } else {
                    indexDay = i;
                    break;
                }
            }
            month = list.get(indexDay).getMonth();
            for (int i = indexDay; i < list.size(); i++) {
                ChargeItem item = list.get(i);
                if (month == item.getMonth()) {
                    charge[0] += item.getTrafficCharge();
                    charge[1] += item.getMealCharge();
                    charge[2] += item.getHairdressingCharge();
                    charge[3] += item.getSocietyCharge();
                    charge[4] += item.getDressingCharge();
                    charge[5] += item.getTourCharge();
                    charge[6] += item.getAmusementCharge();
                    charge[7] += item.getDailyLifeCharge();
                    charge[8] += item.getLoanCharge();
                    charge[9] += item.getOtherCharge();
                    charge[10] += item.getAmountCharge();
                    // No flag check here: when the whole list is one month, the group starts at 0
                    // and indexDay becomes -1, the label below then reads record 0, and the next
                    // press starts again from record 0.
                    if (i == list.size() - 1) {
                        indexDay--;
                    }
                } else {
                    indexDay--;
                    if (monthIndexend) {
                        indexDay = list.size() - 1;
                        monthIndexend = false;
                    }
                    break;
                }
            }
        }

        // The last index means the shown group starts at record 0; otherwise it starts at indexDay
        // + 1.
        if (indexDay == list.size() - 1) {
            textDate[1].setText(formatDate(list.get(0), 1));
        } else {
            textDate[1].setText(formatDate(list.get(indexDay + 1), 1));
        }
        for (int i = 0; i < textViewMonth.length; i++) {
            textViewMonth[i].setText(charge[i] + "");
        }
    }

    /**
     * select 0 gives year, month and day, 1 gives year and month, 2 gives the year only, and any
     * other value gives an empty string; a stored month of 0 is written as 1月.
     */
    private String formatDate(ChargeItem item, int select) {
        String strDate = "";
        if (select == 0)
            strDate = item.getYear() + "年" + (item.getMonth() + 1) + "月"
                    + item.getDay() + "日";
        else if (select == 1) {
            strDate = item.getYear() + "年" + (item.getMonth() + 1) + "月";
        } else if (select == 2) {
            strDate = item.getYear() + "年";
        }
        return strDate;
    }

    /**
     * Fields of the dialog that showHintMsg builds; hintText is valid only after the first call to
     * showHintMsg.
     */
    Dialog dialog = null;
    TextView hintText = null;
    String hintString = null;

    /**
     * Shows a new modal hint dialog with a success text; callers change hintText afterwards to
     * report an error.
     */
    private void showHintMsg() {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.hint);
        // Neither a touch outside nor the back key closes the dialog, so the confirm button is the
        // only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        hintText = (TextView) dialog.findViewById(R.id.hint_string);
        hintText.setText("保存成功!");
        Button confirm = (Button) dialog.findViewById(R.id.hint_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog held in the field, which is the one created by the latest
                // call.
                dialog.dismiss();
            }
        });

    }
}
