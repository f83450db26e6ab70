/*
 * Base fragment whose inflated root view is a DrawerLayout, to which it adds a ListView menu on
 * the end edge. onCreateView keeps the root, and onActivityCreated then builds the list with the
 * subclass's adapter. A tap on the list calls the subclass's onSelectedItem first and then toggles
 * the drawer through pushMenuInfo. The layout must be inflated before onActivityCreated runs, and
 * the drawer calls need the references that onDestroy clears.
 */
package jp.co.belnonex.ten.common.display;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.co.belnonex.ten.R;

/**
 * DrawerLayoutを使用するFragmentクラスの基底クラス
 */
public abstract class AbstractDrawerFragment extends AbstractFragment implements AdapterView.OnItemClickListener {
	private DrawerLayout drawerLayout= null;
	private ListView      drawerList= null;


	/**
	 * 各サブクラスからListViewに紐付くAdapterの作成を定義する<br>
	 * Adapterの生成タイミングは、関数{@link #onActivityCreated(Bundle)}の中となる
	 * @return 作成したAdapter
	 */
	protected abstract ListAdapter createDrawerListAdapter();

	/**
	 * 各サブクラスでメニュー選択時の処理を定義する<br>
	 * {@link #onItemClick(AdapterView, View, int, long)}から呼び出され、この関数の後にメニューの開閉が行われる
	 * @param v メニュー
	 * @param position 選択されたアイテムのindex
	 * @param id 選択されたアイテムのID
	 */
	protected abstract void onSelectedItem(View v, int position, long id);


	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout named by getFragmentId must have a DrawerLayout as its root, or this cast
		// throws ClassCastException.
		drawerLayout= (DrawerLayout)super.onCreateView(inflater, container, savedInstanceState);
		return drawerLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 画面サイズを取得
		WindowManager	wm= getActivity().getWindowManager();
		Point			point= new Point();
		wm.getDefaultDisplay().getSize(point);

		// ドロワーメニュー（画面幅の2/3の幅で右端に配置する）
		DrawerLayout.LayoutParams	drawerLp=
				new DrawerLayout.LayoutParams(
						point.x / 3 * 2, DrawerLayout.LayoutParams.MATCH_PARENT,
						Gravity.END);
		// Width is whole-number screen width divided by 3, then times 2, so a 1000 px screen gives
		// 333 * 2 = 666 rather than 667.
		drawerList= new ListView(getActivity());
		drawerList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.drawer_menu_bg));
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setDivider(null);
		// The subclass adapter is created here, once per onActivityCreated, after the root view
		// exists.
		drawerList.setAdapter(createDrawerListAdapter());
		drawerList.setOnItemClickListener(this);
		// Added after inflation, so the menu list is the last child of the DrawerLayout.
		drawerLayout.addView(drawerList, drawerLp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onSelectedItem(view, position, id);
		// Runs after the subclass handler, so a selection made while the drawer is open normally
		// closes it.
		pushMenuInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, pushMenuInfo and isDrawerOpen throw NullPointerException because
		// drawerLayout is null.
		drawerLayout= null;
		drawerList= null;
	}

	/**
	 * ドロワーメニューの開閉処理<br>
	 * 現在ドロワーメニューが表示されている場合、非表示する。<br>
	 * 現在ドロワーメニューが非表示している場合、表示する。
	 */
	public final void pushMenuInfo() {
		// Toggles the drawer: it closes when it reports open and opens otherwise.
		if (isDrawerOpen()) {
			drawerLayout.closeDrawer(drawerList);
		} else {
			drawerLayout.openDrawer(drawerList);
		}
	}

	/**
	 * ドロワーメニューの表示状態を取得する。<br>
	 * trueが返却された場合ドロワーメニューが表示されている。
	 * @return ドロワーメニューの表示状態
	 */
	public final boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerList);
	}

}
