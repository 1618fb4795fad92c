package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renrenix.com.wishesanddesires.MainActivity;

import java.util.ArrayList;

/**
 * List of books: each row shows a book's title, and a tap opens the book's url in the web dialog.
 */
public class AdapterBooks extends ArrayAdapter<Lyric> {

	private final Activity activity;
	ArrayList<Lyric> books;

	public AdapterBooks(Activity activity, ArrayList<Lyric> books) {
		super(activity, android.R.layout.simple_list_item_1, books);
		this.activity = activity;
		this.books = books;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// super.getView inflates or recycles simple_list_item_1, whose root is a TextView; the
		// cast below holds only for that layout.
		View rowView = super.getView(position, view, parent);
		final Lyric book = books.get(position);
		((TextView) rowView).setText(book.title);
		// The listener is replaced on every call, so a recycled row never opens the book it showed
		// before.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) activity).showPDFCate(book.url, activity);
			}
		});
		return rowView;
	}
}
