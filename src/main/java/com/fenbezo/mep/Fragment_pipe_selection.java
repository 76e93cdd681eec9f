package com.fenbezo.mep;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * Two-level spinner screen: the pipe type selects the sub-type list, and each sub-type choice runs
 * the results query.
 */
public class Fragment_pipe_selection extends Fragment {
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

    // 定義各顯示元件：
    TextView hintText;

    // 定義本 fragment 的 2 個 Spinner 選單及 1 個 List 欄位。
    Spinner typeSpinner;
    Spinner subTypeSpinner;
    ListView resultList;

    // 由原生程式庫產生查詢用的 SQL 語句
    private native String pipe_selection_sql(int number, double termpvalue, String Item1, String Item2, String Item3, String Item4);

    static {
        // The library must be loaded before pipe_selection_sql is called; loading it again in the
        // same process adds nothing.
        System.loadLibrary("native-lib");
    }

    // 將 dp 換算為 px
    private int dpToPx(Context context, float dp) {
        // 40 dp at density 2.0 gives 80.5, truncated to 80 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //執行指定的rawQuery查詢
    private Cursor runRawQuery(String sql){
        //定義 Cursor 類別實例 tempCursor 物件！
        Cursor tempCursor = null;
        try{
            // On failure a Toast is shown and null is returned.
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
                tempCursor.moveToFirst();
            }
        }
        //回傳查詢的cursor
        return tempCursor;
    }

    ///顯示查詢內容
    private void showResults() {

        try {
            // No empty-name guard here. The query runs with whatever typeName and subTypeName
            // hold, and it is reached only from the sub-type listener after both are set.
            String mResultList = pipe_selection_sql(2, 0.0, subTypeName, typeName, "", "");

            //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
            cursor = runRawQuery(mResultList);

            //定義 ListView 所要顯示的名稱與項目，並繫結其 Adapter。
            SimpleCursorAdapter mResultList_adapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.listview_inquire_wire_amp_rowlayout,
                    cursor,
                    new String[]{"title3", "title4", "title5"},
                    new int[]{R.id.inquire_wire_amp_txt_1, R.id.inquire_wire_amp_txt_2, R.id.inquire_wire_amp_txt_3});
            // Reuses the wire-amp row layout and maps title3 to title5 into its three text fields.
            // The result must also hold an _id column for the adapter.
            CalcUtils.replaceAdapter(resultList, mResultList_adapter);

            //將此 ListView 透過函式 fitListHeight 調整為可容納的 row 表項資料欄位
            fitListHeight(resultList);
            //顯示 Toast 提示文字
            Toast.makeText(getActivity(), "清單更新完成", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            //若上述過程產生錯誤異常時，跳入執行此 catch 區段。
            e.printStackTrace();
            Toast.makeText(getActivity(), "#Error：清單更新出錯", Toast.LENGTH_SHORT).show();
        }
    }

    ///調整 ListView 高度為可容納全部 Item 表項資料欄位
    private void  fitListHeight(ListView listView) {
    ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null){
        return;
    }

    int totalHeight = 0;
        for(int i = 0; i<listAdapter.getCount(); i++){
        // Each row is taken as 40 dp plus one divider, and the count includes the header. 3
        // results at density 2.0 with 2 px dividers give 4 × (80 + 2) = 328 px.
        totalHeight+=dpToPx(getActivity().getApplicationContext(),40) + listView.getDividerHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
}

    ///建立畫面，並建構各 Spinner 選單
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 定義 fragment 的 ContentView，本專案為 fragment_pipe_selection.xml
        rootView = inflater.inflate(R.layout.fragment_pipe_selection, container, false);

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

        hintText = (TextView) rootView.findViewById(R.id.fragment_pipe_selection_txtV1);

        // 將 fragment_pipe_selection.xml 所顯示的 2 個 Spinner 連結到後端變數。
        typeSpinner = (Spinner) rootView.findViewById(R.id.fragment_pipe_selection_sp0_1);
        subTypeSpinner = (Spinner) rootView.findViewById(R.id.fragment_pipe_selection_sp0_2);

        // 將 fragment_pipe_selection.xml 所顯示的 List 欄位連結到  resultList 。
        resultList = (ListView) rootView.findViewById(R.id.fragment_pipe_selection_list_view);

        //Inflate the layout for the listView header 透過 ListView 標頭區塊 (ListViewHeader=圖層) 填入方法。
        final ViewGroup  listHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.listview_pipe_selection_header, resultList, false);

        //define listView for current listView
        resultList.addHeaderView(listHeader);
        resultList.requestFocus();

        ///透過訪問 SQLite特定資料表的 title2 欄位項目，來建立控制項 typeSpinner 的選單內容。
        try {
            // Mode 0 lists pipe types from column title2. Any failure from here leaves the
            // spinners unbound, and only a Toast reports it.
            String mTypeList = pipe_selection_sql(0, 0.0, "", "", "", "");
            //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
            cursor = runRawQuery(mTypeList);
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

                    // 依所選導線管種類，顯示對應的內規表號。
                    if (typeName.equals("(厚)金屬導線管")) {
                        // Type names must match exactly, including the leading space in the PVC
                        // name. A name matching none of the three leaves the previous hint text in
                        // place.
                        hintText.setText("內規 表222-1");
                    } else if (typeName.equals("(薄)金屬導線管")) {
                        hintText.setText("內規 表222-2");
                    } else if (typeName.equals(" PVC導線管")) {
                        hintText.setText("內規 表244-1");
                    }

                    //依 typeSpinner 選取值產生查詢語法，用以建立 subTypeSpinner 下拉選單。
                    String mTitle2List = pipe_selection_sql(1,0.0,typeName,"","","");

                    //執行 runRawQuery 進行資料庫查詢，結果集合存為 Cursor 類別物件！
                    cursor =  runRawQuery(mTitle2List);

                    //建立 adapter0_2_SpinnerMessage 函式的 Adapter 為 SimpleCursorAdapter(內建)
                    SimpleCursorAdapter adapter0_2_SpinnerMessage = new SimpleCursorAdapter(getActivity(),
                            R.layout.myspinner,
                            cursor,
                            new String[]{"title1"},
                            new int[]{android.R.id.text1}, 0);
                    //同時，指定使用者檢視的 View 函式。
                    adapter0_2_SpinnerMessage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //最後，將此 Adapter(adapter0_2_SpinnerMessage) 交付給 Spinner(subTypeSpinner) 處理 。
                    CalcUtils.replaceAdapter(subTypeSpinner, adapter0_2_SpinnerMessage);

                    //註冊控制項 OnItemSelectedListener 監聽器(listener)，以接收 subTypeSpinner 控制項發生的事件。
                    subTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Replaced on every type change. Setting the new adapter selects the first
                        // sub-type, which fires this listener and refreshes the results.
                        @Override
                        //取得 subTypeSpinner 下拉選單列表值，作為 subTypeName 值
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            //找尋在 subTypeSpinner 所選取的資料。
                            Cursor subTypeSpinner_cursor = (Cursor) subTypeSpinner.getSelectedItem();
                            //在 subTypeSpinner_cursor 中，定位Column("title1") 的位置(index)。
                            subTypeName = subTypeSpinner_cursor.getString(subTypeSpinner_cursor.getColumnIndex("title1"));

                            showResults();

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
        CalcUtils.replaceAdapter(resultList, null);
        dbManager.close();
    }
}
