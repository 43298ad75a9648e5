/*
 * Binds a grouped results list for a RecyclerView with sticky section headers. Each key of the
 * ordered map becomes a section header row, and its list value becomes that section's item rows;
 * both kinds of row are inflated from the same layout. Sections are found by position in the map's
 * insertion order, and the key list is rebuilt on every count or bind call. Header and item
 * binding run the same steps: the signed-in user's row, matched by the id read at construction,
 * shows its own highlighted views and extra top padding, while every other row shows the plain
 * user views. Prize and rating read 0, and place icons are hidden, when a result has a failed time
 * or the room closed unsuccessfully.
 */
package com.brinerix.android.v2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.UserResult;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * SectioningAdapter asks for section and row counts and then calls the create and bind hooks
 * below; every section has a header and none has a footer.
 */
public class UsersResultsAdapterV3 extends SectioningAdapter {
  /**
   * Keys are section headers and values are their rows. A null key is allowed and binds a header
   * with cellTop hidden. Only the caller's map reference is stored, not a copy, so counts and
   * binds follow later changes to that map.
   */
  private final LinkedHashMap<UserResult, ArrayList<UserResult>> resultArrayListLinkedHashMap;
  private RVClickListener<UserResult> listener;
  private LayoutInflater inflater;
  private boolean isReal = true;
  /**
   * Id of the signed-in user, read once when the adapter is built; rows whose id equals it bind as
   * the current user.
   */
  private final Long ownUserId;
  private Room room;
  /**
   * Pixel sizes for 10dp and 15dp, computed together with the inflater on the first holder
   * creation; they stay 0 until then.
   */
  private int padding, paddingTop;
  /**
   * When true, every row shows 0 prize and 0 rating and no place icon, whatever its own result.
   */
  private boolean roomIsUnsuccessfulClosed = false;

  /**
   * Leaves room null, so rows take isReal's currency kind, and roomIsUnsuccessfulClosed false.
   */
  public UsersResultsAdapterV3(LinkedHashMap<UserResult, ArrayList<UserResult>> resultArrayListLinkedHashMap, RVClickListener<UserResult> listener) {
    this.resultArrayListLinkedHashMap = resultArrayListLinkedHashMap;
    this.listener = listener;
    ownUserId = UserStorage.getInstance().getUserData().getId();
  }
  /**
   * Like the two-argument form but with a room, whose currency kind then picks the prize icons.
   */
  public UsersResultsAdapterV3(LinkedHashMap<UserResult, ArrayList<UserResult>> resultArrayListLinkedHashMap, RVClickListener<UserResult> listener, Room room) {
    this.resultArrayListLinkedHashMap = resultArrayListLinkedHashMap;
    this.listener = listener;
    ownUserId = UserStorage.getInstance().getUserData().getId();
    this.room = room;
  }
  /**
   * Only this constructor can set roomIsUnsuccessfulClosed.
   */
  public UsersResultsAdapterV3(LinkedHashMap<UserResult, ArrayList<UserResult>> resultArrayListLinkedHashMap, RVClickListener<UserResult> listener, Room room, boolean roomIsUnsuccessfulClosed) {
    this.resultArrayListLinkedHashMap = resultArrayListLinkedHashMap;
    this.listener = listener;
    ownUserId = UserStorage.getInstance().getUserData().getId();
    this.roomIsUnsuccessfulClosed = roomIsUnsuccessfulClosed;
    this.room = room;
  }

  @Override
  public int getNumberOfSections() {
    // One section per map key, including a null key.
    return resultArrayListLinkedHashMap.size();
  }

  @Override
  public int getNumberOfItemsInSection(int sectionIndex) {
    // LinkedHashMap has no index access, so the keys are copied into a list in insertion order to
    // find this section's key. For example, with value lists of sizes 3 and 4, section 0 returns 3
    // and the last section returns 4 + 2 = 6.
    List<UserResult> userResultsKeys =  new ArrayList<>(resultArrayListLinkedHashMap.keySet());
    int countOfUserResults = resultArrayListLinkedHashMap.get(userResultsKeys.get(sectionIndex)).size();
    // The last section gets two extra rows, bound as invisible spacers
    if(sectionIndex == resultArrayListLinkedHashMap.size() - 1 ) {
      countOfUserResults += 2;
    }
    return countOfUserResults;
  }

  @Override
  public boolean doesSectionHaveHeader(int sectionIndex) {
    return true;
  }

  @Override
  public boolean doesSectionHaveFooter(int sectionIndex) {
    return false;
  }

  @Override
  public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
    // Lazy setup runs on whichever create call comes first, because the Context is only reachable
    // through the parent here.
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
      padding = (int) Utils.convertDpToPixel(10, parent.getContext());
      paddingTop = (int) Utils.convertDpToPixel(15, parent.getContext());
    }
    return new ItemViewHolder(inflater.inflate(R.layout.item_users_result_v2, parent, false));
  }

  @Override
  public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
      padding = (int) Utils.convertDpToPixel(10, parent.getContext());
      paddingTop = (int) Utils.convertDpToPixel(15, parent.getContext());
    }
    // Headers and items inflate the same row layout; the two holder classes differ only in which
    // views they look up.
    return new HeaderViewHolder(inflater.inflate(R.layout.item_users_result_v2, parent, false));
  }

  @Override
  public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
    ItemViewHolder holder = (ItemViewHolder) viewHolder;
    List<UserResult> userResultsKeys =  new ArrayList<>(resultArrayListLinkedHashMap.keySet());
    UserResult userResult = userResultsKeys.get(sectionIndex);
    // cellTop is forced visible on every item bind, so a recycled holder never keeps a hidden top
    // cell.
    holder.cellTop.setVisibility(View.VISIBLE);
    List<UserResult> userResults = resultArrayListLinkedHashMap.get(userResult);
    // Indexes past the section's list are the two spacer rows of the last section. INVISIBLE keeps
    // their height in the layout while drawing nothing. In the 3 + 4 example, item indexes 4 and 5
    // of section 1 land here.
    if (itemIndex >= userResults.size()) {
      holder.itemView.setVisibility(View.INVISIBLE);
    } else {
      holder.itemView.setVisibility(View.VISIBLE);
      UserResult userResultItem = userResults.get(itemIndex);
      // An entry without id and creation date stands for the count of omitted users
      if (userResultItem.getId() == null && userResultItem.getCreatedAt() == null) {
        // Visibility is set in both branches because holders are reused between count rows and
        // user rows.
        holder.countUsersLayout.setVisibility(View.VISIBLE);
        holder.paddingView.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        // A count of 12, for example, shows as "...12".
        holder.countOfUsers.setText("..." + userResultItem.getCountOfUsers());
      } else {
        holder.countUsersLayout.setVisibility(View.GONE);
        holder.paddingView.setVisibility(View.VISIBLE);
        holder.line.setVisibility(View.VISIBLE);
        // Long.equals compares by value, so boxed ids match correctly outside the small cached
        // range; a null ownUserId never matches.
        boolean isCurrentUserItem = userResultItem.getId().equals(ownUserId);
        holder.userView.setVisibility(isCurrentUserItem ? View.VISIBLE : View.GONE);
        holder.otherUsersView.setVisibility(isCurrentUserItem ? View.GONE : View.VISIBLE);
        holder.userBG.setVisibility(isCurrentUserItem ? View.VISIBLE : View.GONE);
        holder.userShadow.setVisibility(isCurrentUserItem ? View.VISIBLE : View.GONE);

        // A failed time shows a dash in place of the rank.
        if (userResultItem.isFailTime()) {
          holder.position.setText("-");
        } else {
          holder.position.setText(userResultItem.getCurrentPlace());
        }
        ImageLoader.getInstance().displayImage(userResultItem.getAvatar(), holder.avatar);

        if (isCurrentUserItem) {
          // The current user's row gets 15dp of top padding; the other sides keep 10dp.
          holder.paddingView.setPadding(padding, paddingTop, padding, padding);
          applyOwnUserData(holder, userResultItem);
        } else {
          holder.paddingView.setPadding(padding, padding, padding, padding);
          applyOtherUserData(holder, userResultItem);
        }
        // Place icons appear only for places given as the strings "1", "2" and "3". Any other
        // place, a failed time or an unsuccessfully closed room hides the icon.
        if (!userResultItem.isFailTime() && !roomIsUnsuccessfulClosed) {
          switch (userResultItem.getCurrentPlace()) {
            case "1":
              holder.placeIcon.setVisibility(View.VISIBLE);
              holder.placeIcon.setImageResource(R.drawable.icon_place_first_v2);
              break;
            case "2":
              holder.placeIcon.setVisibility(View.VISIBLE);
              holder.placeIcon.setImageResource(R.drawable.icon_place_second_v2);
              break;
            case "3":
              holder.placeIcon.setVisibility(View.VISIBLE);
              holder.placeIcon.setImageResource(R.drawable.icon_place_third_v2);
              break;
            default:
              holder.placeIcon.setVisibility(View.GONE);
              break;
          }
        } else {
          holder.placeIcon.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    // Same position-to-key lookup as the item path.
    List<UserResult> userResultsKeys =  new ArrayList<>(resultArrayListLinkedHashMap.keySet());
    UserResult userResult = userResultsKeys.get(sectionIndex);
    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
    // For a null key only cellTop is changed; none of the header's other views are touched.
    if (userResult == null) {
      holder.cellTop.setVisibility(View.GONE);
    } else {
      holder.cellTop.setVisibility(View.VISIBLE);

      // From here the header repeats the item path for a user row, so a change to one side needs
      // the same change on the other.
      boolean isCurrentUserItem = userResult.getId().equals(ownUserId);
      holder.userView.setVisibility(isCurrentUserItem ? View.VISIBLE : View.GONE);
      holder.otherUsersView.setVisibility(isCurrentUserItem ? View.GONE : View.VISIBLE);
      holder.userBG.setVisibility(isCurrentUserItem ? View.VISIBLE : View.GONE);
      holder.userShadow.setVisibility(isCurrentUserItem ? View.VISIBLE : View.GONE);

      if (userResult.isFailTime()) {
        holder.position.setText("-");
      } else {
        holder.position.setText(userResult.getCurrentPlace());
      }
      ImageLoader.getInstance().displayImage(userResult.getAvatar(), holder.avatar);
      if (isCurrentUserItem) {
        holder.paddingView.setPadding(padding, paddingTop, padding, padding);

        applyOwnUserData(holder, userResult);
      } else {
        holder.paddingView.setPadding(padding, padding, padding, padding);
        applyOtherUserData(holder, userResult);
      }
      if (!userResult.isFailTime() && !roomIsUnsuccessfulClosed) {
        switch (userResult.getCurrentPlace()) {
          case "1":
            holder.placeIcon.setVisibility(View.VISIBLE);
            holder.placeIcon.setImageResource(R.drawable.icon_place_first_v2);
            break;
          case "2":
            holder.placeIcon.setVisibility(View.VISIBLE);
            holder.placeIcon.setImageResource(R.drawable.icon_place_second_v2);
            break;
          case "3":
            holder.placeIcon.setVisibility(View.VISIBLE);
            holder.placeIcon.setImageResource(R.drawable.icon_place_third_v2);
            break;
          default:
            holder.placeIcon.setVisibility(View.GONE);
            break;
        }
      } else {
        holder.placeIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The room's currency kind; without a room (the two-argument constructor) isReal's default.
   */
  private boolean isRealCurrency() {
    return room != null ? room.isRealCurrency() : isReal;
  }

  /**
   * A failed time or an unsuccessfully closed room shows 0 for prize and rating, e.g. a prize
   * amount of 50 still binds as "0".
   */
  private void applyOtherUserData(ItemViewHolder holder, UserResult userResultItem) {
    // The prize icon depends on both the prize and isRealCurrency(), so the same prize can show a
    // different icon depending on the room.
    holder.prizeIcon.setImageResource(userResultItem.getPrize().getCurrencyIcon(isRealCurrency()));
    holder.userName.setText(String.valueOf(userResultItem.getName()));
    // A failed time shows the na string resource instead of a formatted time.
    if (userResultItem.isFailTime()) {
      holder.time.setText(R.string.na);
    } else {
      holder.time.setText(Utils.getTime(userResultItem.getTime()));
    }
    holder.prize.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getPrize().getAmount()));
    holder.rating.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getRatingAmount()));
  }

  /**
   * Header copy of the item overload. The two holder types share no common type that declares
   * these fields, so each needs its own method.
   */
  private void applyOtherUserData(HeaderViewHolder holder, UserResult userResultItem) {
    holder.prizeIcon.setImageResource(userResultItem.getPrize().getCurrencyIcon(isRealCurrency()));
    holder.userName.setText(String.valueOf(userResultItem.getName()));
    if (userResultItem.isFailTime()) {
      holder.time.setText(R.string.na);
    } else {
      holder.time.setText(Utils.getTime(userResultItem.getTime()));
    }
    holder.prize.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getPrize().getAmount()));
    holder.rating.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getRatingAmount()));
  }

  /**
   * Fills the current user's own views, which are separate from the other-user views. Only this
   * path sets the time cell's background, which comes from the result itself.
   */
  private void applyOwnUserData(ItemViewHolder holder, UserResult userResultItem) {
    if (userResultItem.isFailTime()) {
      holder.timeResultUser.setText(R.string.na);
    } else {
      holder.timeResultUser.setText(Utils.getTime(userResultItem.getTime()));
    }
    holder.timeResultUser.setBackgroundResource(userResultItem.getUserResultTimeIcon());
    holder.prizeIconUser.setImageResource(userResultItem.getPrize().getCurrencyIcon(isRealCurrency()));
    holder.prizeUser.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getPrize().getAmount()));
    holder.ratingUser.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getRatingAmount()));
  }

  /**
   * Header copy of the item overload above, with the same zeroing rules.
   */
  private void applyOwnUserData(HeaderViewHolder holder, UserResult userResultItem) {
    if (userResultItem.isFailTime()) {
      holder.timeResultUser.setText(R.string.na);
    } else {
      holder.timeResultUser.setText(Utils.getTime(userResultItem.getTime()));
    }
    holder.timeResultUser.setBackgroundResource(userResultItem.getUserResultTimeIcon());
    holder.prizeIconUser.setImageResource(userResultItem.getPrize().getCurrencyIcon(isRealCurrency()));
    holder.prizeUser.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getPrize().getAmount()));
    holder.ratingUser.setText(String.valueOf(((userResultItem.isFailTime()) || (roomIsUnsuccessfulClosed)) ? 0 : userResultItem.getRatingAmount()));
  }

  /**
   * Looks up each view of the row layout once per holder, so binding needs no findViewById calls;
   * the casts assume the layout's view types match.
   */
  public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
    private View cell;
    private View cellTop;
    private View line;
    private View userBG;
    private View paddingView;
    private View userShadow;
    private LinearLayout userView;
    private LinearLayout otherUsersView;
    private CircleImageView avatar;
    private ImageView placeIcon;
    private ImageView prizeIcon;
    private ImageView ratingIcon;
    private ImageView prizeIconUser;
    private ImageView ratingIconUser;
    private TextView userName;
    private TextView position;
    private TextView time;
    private TextView prize;
    private TextView rating;
    private TextView timeResultUser;
    private TextView prizeUser;
    private TextView ratingUser;
    /**
     * Count views exist only on item holders, since header binding never shows a count row.
     */
    private View countUsersLayout;
    private TextView countOfUsers;

    public ItemViewHolder(View v) {
      super(v);
      cell = v.findViewById(R.id.cell);
      cellTop = v.findViewById(R.id.cellTop);
      line = v.findViewById(R.id.line);
      userBG = v.findViewById(R.id.userBG);
      paddingView = v.findViewById(R.id.paddingView);
      userShadow = v.findViewById(R.id.userShadow);
      userView = (LinearLayout) v.findViewById(R.id.userView);
      otherUsersView = (LinearLayout) v.findViewById(R.id.otherUserView);
      avatar = (CircleImageView) v.findViewById(R.id.avatar);
      placeIcon = (ImageView) v.findViewById(R.id.placeIcon);
      prizeIcon = (ImageView) v.findViewById(R.id.prizeIcon);
      ratingIcon = (ImageView) v.findViewById(R.id.ratingIcon);
      prizeIconUser = (ImageView) v.findViewById(R.id.prizeIconUser);
      ratingIconUser = (ImageView) v.findViewById(R.id.ratingIconUser);
      userName = (TextView) v.findViewById(R.id.userName);
      position = (TextView) v.findViewById(R.id.position);
      time = (TextView) v.findViewById(R.id.time);
      prize = (TextView) v.findViewById(R.id.prize);
      rating = (TextView) v.findViewById(R.id.rating);
      timeResultUser = (TextView) v.findViewById(R.id.timeResultUser);
      prizeUser = (TextView) v.findViewById(R.id.prizeUser);
      ratingUser = (TextView) v.findViewById(R.id.ratingUser);
      countUsersLayout = v.findViewById(R.id.count_of_users_container);
      countOfUsers = (TextView) v.findViewById(R.id.count_of_users);
    }
  }

  /**
   * Same lookups as ItemViewHolder without the count views; the sticky header library keeps header
   * and item holders as separate types.
   */
  public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
    private View cell;
    private View cellTop;
    private View line;
    private View userBG;
    private View paddingView;
    private View userShadow;
    private LinearLayout userView;
    private LinearLayout otherUsersView;
    private CircleImageView avatar;
    private ImageView placeIcon;
    private ImageView prizeIcon;
    private ImageView ratingIcon;
    private ImageView prizeIconUser;
    private ImageView ratingIconUser;
    private TextView userName;
    private TextView position;
    private TextView time;
    private TextView prize;
    private TextView rating;
    private TextView timeResultUser;
    private TextView prizeUser;
    private TextView ratingUser;

    public HeaderViewHolder(View v) {
      super(v);
      cell = v.findViewById(R.id.cell);
      cellTop = v.findViewById(R.id.cellTop);
      line = v.findViewById(R.id.line);
      userBG = v.findViewById(R.id.userBG);
      paddingView = v.findViewById(R.id.paddingView);
      userShadow = v.findViewById(R.id.userShadow);
      userView = (LinearLayout) v.findViewById(R.id.userView);
      otherUsersView = (LinearLayout) v.findViewById(R.id.otherUserView);
      avatar = (CircleImageView) v.findViewById(R.id.avatar);
      placeIcon = (ImageView) v.findViewById(R.id.placeIcon);
      prizeIcon = (ImageView) v.findViewById(R.id.prizeIcon);
      ratingIcon = (ImageView) v.findViewById(R.id.ratingIcon);
      prizeIconUser = (ImageView) v.findViewById(R.id.prizeIconUser);
      ratingIconUser = (ImageView) v.findViewById(R.id.ratingIconUser);
      userName = (TextView) v.findViewById(R.id.userName);
      position = (TextView) v.findViewById(R.id.position);
      time = (TextView) v.findViewById(R.id.time);
      prize = (TextView) v.findViewById(R.id.prize);
      rating = (TextView) v.findViewById(R.id.rating);
      timeResultUser = (TextView) v.findViewById(R.id.timeResultUser);
      prizeUser = (TextView) v.findViewById(R.id.prizeUser);
      ratingUser = (TextView) v.findViewById(R.id.ratingUser);
    }
  }
}
