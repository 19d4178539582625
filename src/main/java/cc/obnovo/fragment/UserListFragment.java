package cc.obnovo.fragment;

import android.support.v4.app.Fragment;

/**
 * 用户列表
 *
 * @ClassName: UserListFragment
 */

public class UserListFragment extends Fragment{
}
