/*
 * Checks that DBManager finds a user by a uid containing an apostrophe, and that saving the same
 * uid twice updates its one row instead of adding a second.
 */
package com.velrotro.mizone.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrotro.mizone.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final DBManager dbManager = DBManager.getInstance();

    /** Add-or-update by uid, as MiBaseActivity saves the user after each property reply. */
    private void save(String uid, int gold) {
        User user = dbManager.findUserByUId(uid);
        if (user == null) {
            user = new User();
            user.setUid(uid);
            user.setGold(gold);
            dbManager.addUser(user);
        } else {
            user.setGold(gold);
            dbManager.updateUser(user);
        }
    }

    @Test
    public void userIsFoundByUidAndASecondSaveUpdatesIt() {
        // The apostrophe checks that the uid is matched literally in the lookup.
        assertNull(dbManager.findUserByUId("o'42"));

        save("o'42", 500);
        assertEquals(500, dbManager.findUserByUId("o'42").getGold());

        save("o'42", 650);
        // One row after two saves shows that the second save went through updateUser.
        assertEquals(1, dbManager.getAllUser().size());
        assertEquals(650, dbManager.findUserByUId("o'42").getGold());
    }
}
