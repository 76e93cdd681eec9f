package com.fenbezo.mep;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Screen with five cascading spinners whose choices feed queries built by native code. Every new
 * query overwrites the shared cursor field, so it always holds the latest result only.
 */
public class Fragment_inquire_wire_amp extends Fragment {
    // 資料庫連線。
    SQLiteDatabase database;
    // 定義 DBManager 的實例 dbManager 。
    DBManager dbManager;
    // 定義最新的 Cursor 類別實例 cursor。
    Cursor cursor;
    // 定義 CalcUtils 類別實例 helper 。
    CalcUtils helper;
    // 定義本 fragment 的根結構實例   rootView 。
    private View rootView;
    // 定義各 Spinner 目前選取值的字串變數。
    String typeName;
    String subTypeName;
    String detailName;
    String sizeName;
    String pointName;

    // 定義各顯示元件：
    TextView symbolText;
    // 定義本 fragment 的 5 個 Spinner 選單及 1 個 List 欄位。
    Spinner typeSpinner;
    Spinner subTypeSpinner;
    Spinner detailSpinner;
    Spinner sizeSpinner;
    Spinner pointSpinner;
    ListView resultList;

    // 依照輸入引數 point 及 type 查詢資料 -> termpvalue
    private double queryValue(String point, String type) {
        // 將輸入引數 point 及 type 查詢得到的資料，定義為 double 型態的 termpvalue 變數。
        double termpvalue = 0.0;
        // 結合 try...catch 語句執行 sql 連結後的資料庫查詢。
        try {
            // Mode 6 lookup keyed by point and type. It returns the value in column index 3 of the
            // first row, or 0.0 when there is no row or any step throws, including a null cursor
            // from runRawQuery.
            String sql = inquire_wire_amp_sql(6,0.0,point,type,"","");
            // 透過 database 呼叫 rawQuery  函式查詢資料，
            // 該函式視執行狀況，回傳一個逐步前進式資料庫遊標的 Cursor 介面，
            // 將其存放在 cursor 之中。
            cursor = runRawQuery(sql);
            // 若 cursor 被重設(reset)後的 Cursor.moveToFirst() 返回為 true，
            // 代表能條列出查詢後的資料。
            if (cursor.moveToFirst()) {
                // 透過 cursor 取得 query 目前指標資料項的第 3 索引值 (0-based)的值，
                // 該值為以浮點數表示的 double 型態資料。
                termpvalue = cursor.getDouble(3);
            }
            // The lookup is read, so its cursor is closed before the field is overwritten.
            cursor.close();
        }
        catch  (Exception e){
            //若在上述過程，產生錯誤。
            e.printStackTrace();
            termpvalue = 0.0;
        }
        //回傳 double 型態的 termpvalue 變數。
        return termpvalue;
    }

    // 由原生程式庫產生查詢用的 SQL 語句
    private native String inquire_wire_amp_sql(int number, double termpvalue, String Item1, String Item2, String Item3, String Item4);

    // 將 dp 換算為 px
    private int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5 + 0.5 = 53 px, and at
        // density 2.0 gives 70.5, truncated to 70 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //執行指定的rawQuery查詢
    private Cursor runRawQuery(String sql){
        //定義 Cursor 類別實例 tempCursor 物件！
        Cursor tempCursor = null;
        try{
            // On failure a Toast is shown and null is returned, so callers must be ready for a
            // null cursor.
            tempCursor = database.rawQuery(sql, null);
            if(tempCursor.moveToFirst()) {
                tempCursor.moveToFirst();
            }
        }
        catch  (Exception e){
            //若在上述過程，產生錯誤。
            e.printStackTrace();
            Toast.makeText(getActivity(), "#Error：getRawQuery", Toast.LENGTH_LONG).show();
        }
        finally{
            // 將查詢結果的指標移回第一筆
            if(tempCursor != null) {
                // Leaves the cursor on its first row whenever one exists, so callers can read
                // columns straight away.
                tempCursor.moveToFirst();
            }
        }
        //回傳查詢的cursor
        return tempCursor;
    }

    static {
        // The library must be loaded before any native SQL builder is called; loading the same
        // name again in this process adds nothing.
        System.loadLibrary("native-lib");
    }

    ///建構 subTypeSpinner，並順序帶入 title4 欄位項目
    private void loadSubTypeSpinner(){
            // Mode 3 needs both sizeName and typeName, so this runs only from the size listener,
            // after the type listener has set typeName.
            String mTitle4List = inquire_wire_amp_sql(3,0.0,sizeName,typeName,"","");

            //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
            cursor =  runRawQuery(mTitle4List);

            //建立 adapter0_2_SpinnerMessage 函式的 Adapter 為 SimpleCursorAdapter(內建)
            SimpleCursorAdapter adapter0_2_SpinnerMessage = new SimpleCursorAdapter(getActivity(),
                    R.layout.myspinner,
                    cursor,
                    new String[]{"title4"},
                    new int[]{android.R.id.text1}, 0);
            //同時，指定使用者檢視的 View 函式。
            adapter0_2_SpinnerMessage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //最後，將此 Adapter(adapter0_2_SpinnerMessage) 交付給 Spinner(subTypeSpinner) 處理 。
            CalcUtils.replaceAdapter(subTypeSpinner, adapter0_2_SpinnerMessage);

            //註冊控制項 OnItemSelectedListener 監聽器(listener)，以接收 subTypeSpinner 控制項發生的事件。
            subTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // A new listener replaces the previous one each time the size changes, and it
                // always reads the current field values.
                @Override
                //取得 subTypeSpinner 下拉選單列表值，作為 subTypeName 值
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //找尋在 subTypeSpinner 所選取的資料。
                    Cursor subTypeSpinner_cursor2 = (Cursor) subTypeSpinner.getSelectedItem();
                    //在 subTypeSpinner_cursor2 中，定位Column("title4") 的位置(index)。
                    subTypeName = subTypeSpinner_cursor2.getString(subTypeSpinner_cursor2.getColumnIndex("title4"));

                    // Mode 4 narrows the list by size, type and the sub-type just read from column
                    // title4.
                    String mTitle5List = inquire_wire_amp_sql(4,0.0,sizeName,typeName,subTypeName,"");

                    //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
                    cursor =  runRawQuery(mTitle5List);

                    //建立 adapter0_3_SpinnerMessage 函式的 Adapter 為 SimpleCursorAdapter(內建)
                    SimpleCursorAdapter adapter0_3_SpinnerMessage = new SimpleCursorAdapter(getActivity(),
                            R.layout.myspinner,
                            cursor,
                            new String[]{"title5"},
                            new int[]{android.R.id.text1}, 0);
                    //同時，指定使用者檢視的 View 函式。
                    adapter0_3_SpinnerMessage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //最後，將此 Adapter(adapter0_3_SpinnerMessage) 交付給 Spinner(detailSpinner) 處理 。
                    CalcUtils.replaceAdapter(detailSpinner, adapter0_3_SpinnerMessage);

                    //註冊控制項 OnItemSelectedListener 監聽器(listener)，以接收 detailSpinner 控制項發生的事件。
                    detailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Setting a new adapter makes the spinner select its first row, which
                        // fires this listener. Results therefore refresh down the whole chain
                        // after any upper choice changes.
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            //取得 detailSpinner 所選取資料的 Cursor 物件。
                            Cursor detailSpinner_cursor = (Cursor) detailSpinner.getSelectedItem();
                            // getColumnIndex returns -1 when the result has no title5 column, and
                            // getString then throws; there is no catch in this listener.
                            detailName = detailSpinner_cursor.getString(detailSpinner_cursor.getColumnIndex("title5"));

                            // showResults does nothing until the point spinner has also set
                            // pointName.
                            showResults();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //do nothing
                        }
                    });
                }

                @Override
                //do nothing
                public void onNothingSelected(AdapterView<?> parent) {}
            });
    }

    ///調整 ListView 高度為可容納全部 Item 表項資料欄位
    private void  fitListHeight(ListView listView) {
        // Once a header view is added, getAdapter returns the header wrapper, so the count
        // includes the header row.
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null){
            return;
        }

        int totalHeight = 0;
        for(int i = 0; i<listAdapter.getCount(); i++){
            // Every row, header included, is taken as 35 dp plus one divider. With 4 data rows,
            // density 2.0 and 2 px dividers: 5 × (70 + 2) = 360 px. With no data rows the header
            // alone still counts.
            totalHeight+=dpToPx(getActivity().getApplicationContext(),35) + listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    ///顯示查詢內容
    private void showResults() {
    try {
        // "".equals is null-safe, so a null typeName passes this first test and is stopped by the
        // null check after it. Both names must be non-empty before any query runs.
        if(!"".equals(typeName) && typeName != null) {
            if (!"".equals(pointName) && pointName != null) {

                // The bus-bar query passes 0.0 and ignores the point value. Every other type first
                // looks up a value by point.
                if (typeName.equals("CU BUS BAR")) { //cu bar
                    String mResultList_CuBar = inquire_wire_amp_sql(5, 0.0, sizeName, typeName, subTypeName, detailName);

                    //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
                    cursor = runRawQuery(mResultList_CuBar);

                    //定義 ListView 所要顯示的名稱與項目，並繫結其 Adapter。
                    SimpleCursorAdapter mResultList_CuBar_adapter = new SimpleCursorAdapter(getActivity(),
                            R.layout.listview_inquire_wire_amp_rowlayout,
                            cursor,
                            new String[]{"title1", "title2", "title3"},
                            new int[]{R.id.inquire_wire_amp_txt_1, R.id.inquire_wire_amp_txt_2, R.id.inquire_wire_amp_txt_3});
                    // CursorAdapter requires an _id column, so every query bound to an adapter
                    // here must return one.
                    CalcUtils.replaceAdapter(resultList, mResultList_CuBar_adapter);

                    //將此 ListView 透過函式 fitListHeight 調整為可容納的 row 表項資料欄位
                    fitListHeight(resultList);
                    //顯示 Toast 提示文字

                    Toast.makeText(getActivity(), "清單更新完成", Toast.LENGTH_SHORT).show();

                } else {  // other item
                    // 以 pointName 及 typeName 對應的係數查詢計量值，存入 fList
                    double fList = queryValue(pointName, helper.getCableRating(typeName));

                    // A failed lookup passes 0.0 into the mode 5 query rather than stopping it.
                    String mResultList_Other = inquire_wire_amp_sql(5, fList, sizeName, typeName, subTypeName, detailName);

                    //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
                    cursor = runRawQuery(mResultList_Other);

                    //定義 ListView 所要顯示的名稱與項目，並繫結其 Adapter。
                    SimpleCursorAdapter mResultList_Other_adapter = new SimpleCursorAdapter(getActivity(),
                            R.layout.listview_inquire_wire_amp_rowlayout,
                            cursor,
                            new String[]{"title1", "title2", "title3"},
                            new int[]{R.id.inquire_wire_amp_txt_1, R.id.inquire_wire_amp_txt_2, R.id.inquire_wire_amp_txt_3});
                    CalcUtils.replaceAdapter(resultList, mResultList_Other_adapter);

                    //將此 ListView 透過函式 fitListHeight 調整為可容納的 row 表項資料欄位
                    fitListHeight(resultList);
                    //顯示 Toast 提示文字
                    Toast.makeText(getActivity(), "清單更新完成", Toast.LENGTH_SHORT).show();

                }
            }
        }
    //若上述過程產生錯誤異常時，跳入執行此 catch 區段。
    }catch  (Exception e){
        //若在上述過程，產生錯誤。
        e.printStackTrace();
        Toast.makeText(getActivity(), "#Error：清單更新出錯", Toast.LENGTH_SHORT).show();
    }
    }

    ///建立畫面，並建構各 Spinner 選單
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 定義 fragment 的 ContentView，本專案為 fragment_inquire_wire_amp.xml
        rootView = inflater.inflate(R.layout.fragment_inquire_wire_amp, container, false);

        // Initialize the native code.（SQLCipher的初始化）
        SQLiteDatabase.loadLibs(getActivity());
        //取得我們實作的DBManager
        dbManager = new DBManager(getActivity());
        //開啟預設資料庫。
        dbManager.openDefaultDatabase(getActivity());
        //取得 SQLite Database 資料庫
        database = dbManager.getDatabase();
        //建立 CalcUtils 類別物件！
        helper = new CalcUtils();

        symbolText = (TextView) rootView.findViewById(R.id.fragment_inquire_wire_amp_txtV0_1);

        // 將 fragment_inquire_wire_amp.xml 所顯示的 5 個 Spinner 連結到後端變數。
        typeSpinner = (Spinner) rootView.findViewById(R.id.fragment_inquire_wire_amp_sp0_1);
        subTypeSpinner = (Spinner) rootView.findViewById(R.id.fragment_inquire_wire_amp_sp0_2);
        detailSpinner = (Spinner) rootView.findViewById(R.id.fragment_inquire_wire_amp_sp0_3);
        sizeSpinner = (Spinner) rootView.findViewById(R.id.fragment_inquire_wire_amp_sp0_4);
        pointSpinner = (Spinner) rootView.findViewById(R.id.fragment_inquire_wire_amp_sp0_5);

        // 將 fragment_inquire_wire_amp.xml 所顯示的 List 欄位連結到  resultList 。
        resultList = (ListView) rootView.findViewById(R.id.fragment_inquire_wire_amp_list_view);

        //Inflate the layout for the listView header 透過 ListView 標頭區塊 (ListViewHeader=圖層) 填入方法。
        final ViewGroup  listHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.listview_inquire_wire_amp_header, resultList, false);

        //define listView for current listView
        resultList.addHeaderView(listHeader);
        resultList.requestFocus();

        ///透過訪問 SQLite特定資料表的 title2 欄位項目，來建立控制項 typeSpinner 的選單內容。
        try {
            // Mode 0 takes no arguments and fills the type spinner from column title2. Any failure
            // after this leaves later spinners unbound and shows a Toast, and the view is still
            // returned.
            String mtypeList = inquire_wire_amp_sql(0, 0.0, "", "", "", "");
            //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
            cursor = runRawQuery(mtypeList);
            //建立 adapter0_1_SpinnerMessage 函式的 Adapter 為 SimpleCursorAdapter(內建)

            SimpleCursorAdapter adapter0_1_SpinnerMessage = new SimpleCursorAdapter(getActivity(),
                    R.layout.myspinner,
                    cursor,
                    new String[]{"title2"},
                    new int[]{android.R.id.text1}, 0);
            //同時，指定使用者檢視的 View 函式。
            adapter0_1_SpinnerMessage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //最後，將此 Adapter(adapter0_1_SpinnerMessage) 交付給 Spinner(typeSpinner) 處理 。
            typeSpinner.setAdapter(adapter0_1_SpinnerMessage);

            //註冊控制項 OnItemSelectedListener 監聽器(listener)，以接收 Spinner 控制項發生的事件。
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //找尋在 typeSpinner 所選取的資料。
                    Cursor typeSpinner_cursor = (Cursor) typeSpinner.getSelectedItem();
                    //在 typeSpinner_cursor 中，定位Column("title2") 的位置(index)。
                    typeName = typeSpinner_cursor.getString(typeSpinner_cursor.getColumnIndex("title2"));

                    // 當選擇 CU BUS BAR 時 ，隱藏 detailSpinner 及 pointSpinner，並顯示 ψ符號，否則顯示 至 符號。
                    if (typeName.equals("CU BUS BAR")) {
                        // INVISIBLE keeps the hidden spinners' space, so the layout does not
                        // shift. pointName keeps its last value and must still be non-empty for
                        // showResults to run.
                        detailSpinner.setVisibility(View.INVISIBLE);
                        pointSpinner.setVisibility(View.INVISIBLE);
                        symbolText.setText("ψ");
                        symbolText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

                    } else {
                        detailSpinner.setVisibility(View.VISIBLE);
                        pointSpinner.setVisibility(View.VISIBLE);
                        symbolText.setText("至");
                        symbolText.setGravity(Gravity.CENTER);
                    }

                    //依 typeSpinner 選取值產生查詢語法，用以建立 sizeSpinner 下拉選單。
                    String mTitle2List = inquire_wire_amp_sql(1,0.0,typeName,"","","");

                    //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
                    cursor =  runRawQuery(mTitle2List);

                    //建立 adapter0_4_SpinnerMessage 函式的 Adapter 為 SimpleCursorAdapter(內建)
                    SimpleCursorAdapter adapter0_4_SpinnerMessage = new SimpleCursorAdapter(getActivity(),
                            R.layout.myspinner,
                            cursor,
                            new String[]{"title1"},
                            new int[]{android.R.id.text1}, 0);
                    //同時，指定使用者檢視的 View 函式。
                    adapter0_4_SpinnerMessage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //最後，將此 Adapter(adapter0_4_SpinnerMessage) 交付給 Spinner(sizeSpinner) 處理 。
                    CalcUtils.replaceAdapter(sizeSpinner, adapter0_4_SpinnerMessage);

                    //註冊控制項 OnItemSelectedListener 監聽器(listener)，以接收 sizeSpinner 控制項發生的事件。
                    sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Registered anew for each type choice. Mode 1 fills the sizes from column
                        // title1, filtered by typeName.
                        @Override
                        //取得 sizeSpinner 下拉選單列表值，作為 sizeName 值
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            //找尋在 sizeSpinner 所選取的資料。
                            Cursor sizeSpinner_cursor = (Cursor) sizeSpinner.getSelectedItem();
                            //在 sizeSpinner_cursor 中，定位Column("title1") 的位置(index)。
                            sizeName = sizeSpinner_cursor.getString(sizeSpinner_cursor.getColumnIndex("title1"));

                            // The sub-type list depends on size, so it is rebuilt on every size
                            // change, and that in turn rebuilds the detail list.
                            loadSubTypeSpinner();

                        }

                        @Override
                        //do nothing
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                @Override
                //do nothing
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            //透過訪問 SQLite特定資料表的 title1 欄位項目，來建立控制項 pointSpinner 的選單內容。
            String mPointerList = inquire_wire_amp_sql(2,0.0,"","","","");
            //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
            cursor = runRawQuery(mPointerList);

            //建立 adapter0_5_SpinnerMessage 函式的 Adapter 為 SimpleCursorAdapter(內建)
            SimpleCursorAdapter adapter0_5_SpinnerMessage = new SimpleCursorAdapter(getActivity(),
                    R.layout.myspinner,
                    cursor,
                    new String[]{"title1"},
                    new int[]{android.R.id.text1}, 0);
            //同時，指定使用者檢視的 View 函式。
            adapter0_5_SpinnerMessage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //最後，將此 Adapter(adapter0_5_SpinnerMessage) 交付給 Spinner(pointSpinner) 處理 。
            pointSpinner.setAdapter(adapter0_5_SpinnerMessage);

            //註冊控制項 OnItemSelectedListener 監聽器(listener)，以接收 pointSpinner 控制項發生的事件。
            pointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The point list (mode 2) does not depend on the type chain. A point change
                // re-runs the results query with the current type, size, sub-type and detail.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    //取得 pointSpinner 所選取資料的 Cursor 物件。
                    Cursor pointSpinner_cursor = (Cursor) pointSpinner.getSelectedItem();

                    //在 pointSpinner_cursor 中，定位Column("title1") 的位置(index)。
                    pointName = pointSpinner_cursor.getString(pointSpinner_cursor.getColumnIndex("title1"));

                    showResults();

                }

                @Override
                //do nothing
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),  "#Error：畫面初始化", Toast.LENGTH_LONG).show();
        }
        // 最後回傳整個 inflated 資源的 rootView 。
        return rootView;
    }

    ///關閉各選單與清單的 Cursor 及資料庫連線，onCreateView 會再重新開啟
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CalcUtils.replaceAdapter(typeSpinner, null);
        CalcUtils.replaceAdapter(subTypeSpinner, null);
        CalcUtils.replaceAdapter(detailSpinner, null);
        CalcUtils.replaceAdapter(sizeSpinner, null);
        CalcUtils.replaceAdapter(pointSpinner, null);
        CalcUtils.replaceAdapter(resultList, null);
        dbManager.close();
    }
}
