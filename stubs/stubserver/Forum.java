// Stand-in for the app's server, which cannot be had: the 姐妹堂 forum of AppServer.
// Posts and replies live in memory while the server runs.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The forum board: posts with their replies, listed NEW, HOT or MY in pages of 10.
 */
public class Forum {
	public static final int PAGE_SIZE = 10;

	/** One post and its replies. */
	public static class Post {
		public final int id;
		public final String udid;
		public final String nickname;
		public final String title;
		public final String comment;
		public final List<Reply> replies = new ArrayList<Reply>();

		Post(int id, String udid, String nickname, String title, String comment) {
			this.id = id;
			this.udid = udid;
			this.nickname = nickname;
			this.title = title;
			this.comment = comment;
		}
	}

	/** One reply to a post. */
	public static class Reply {
		public final String udid;
		public final String nickname;
		public final String comment;

		Reply(String udid, String nickname, String comment) {
			this.udid = udid;
			this.nickname = nickname;
			this.comment = comment;
		}
	}

	/** One page of a list and the totals it belongs to. */
	public static class Page {
		public int page;
		public String type;
		public int total;
		public int pageCount;
		public List<Post> posts = new ArrayList<Post>();
	}

	/** Oldest first; ids count up from 1. */
	private final List<Post> posts = new ArrayList<Post>();
	private int nextId = 1;

	public synchronized Post publish(String udid, String nickname, String title, String comment) {
		Post post = new Post(nextId++, udid, nickname, title, comment);
		posts.add(post);
		return post;
	}

	/** Returns false when there is no such post. */
	public synchronized boolean reply(int bbsId, String udid, String nickname, String comment) {
		Post post = find(bbsId);
		if (post == null) {
			return false;
		}
		post.replies.add(new Reply(udid, nickname, comment));
		return true;
	}

	public synchronized Post find(int bbsId) {
		for (Post post : posts) {
			if (post.id == bbsId) {
				return post;
			}
		}
		return null;
	}

	/** A copy of the post's replies, oldest first, or null when there is no such post. */
	public synchronized List<Reply> replies(int bbsId) {
		Post post = find(bbsId);
		return post == null ? null : new ArrayList<Reply>(post.replies);
	}

	/** How many replies this device has written. */
	public synchronized int replyCount(String udid) {
		int count = 0;
		for (Post post : posts) {
			for (Reply reply : post.replies) {
				if (reply.udid.equals(udid)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Page (zero-based) of a list. NEW: newest first. HOT: most replies first, newer first among
	 * equals. MY: this device's posts, newest first. Returns null for another type.
	 */
	public synchronized Page list(int page, String type, String udid) {
		List<Post> chosen = new ArrayList<Post>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post post = posts.get(i);
			if (!"MY".equals(type) || post.udid.equals(udid)) {
				chosen.add(post);
			}
		}
		if ("HOT".equals(type)) {
			// The sort is stable, so posts with as many replies keep newest first.
			Collections.sort(chosen, new Comparator<Post>() {
				public int compare(Post a, Post b) {
					return b.replies.size() - a.replies.size();
				}
			});
		} else if (!"NEW".equals(type) && !"MY".equals(type)) {
			return null;
		}
		Page result = new Page();
		result.page = page;
		result.type = type;
		result.total = chosen.size();
		result.pageCount = (chosen.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int from = page * PAGE_SIZE;
		for (int i = from; i >= 0 && i < chosen.size() && i < from + PAGE_SIZE; i++) {
			result.posts.add(chosen.get(i));
		}
		return result;
	}
}
