/*
 * Tests the screen that asks for the names of new share recipients. One test types a name and
 * validates, then checks that the server's contact was updated. The other saves the screen's
 * state, rebuilds the activity from the same intent after a simulated process death, and checks
 * that the section header and the typed name come back. Both tests seed the server's store with
 * contacts, log in, and pass the recipients as a list extra in the intent.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The recipients of a new share get their names. */
public class FillContactTest extends ShareBoxTestCase {

    @Test
    public void namesOfTheNewRecipientAreSaved() throws Exception {
        // Bob has no names and Alice has both. Only Bob is passed as a recipient, so Alice must
        // not be listed.
        server.store.putContact(new Store.Contact(null, null, "bob@example.com"));
        server.store.putContact(new Store.Contact("Alice", "Smith", "alice@example.com"));
        logInWithProtection();
        final ShareRecipient bob = new ShareRecipient();
        bob.email = "bob@example.com";
        final Intent intent = new Intent(app, FillContactActivity.class);
        // The list is wrapped in an ArrayList because the Serializable overload of putExtra needs
        // it. The result of List.of is not declared Serializable.
        intent.putExtra(FillContactActivity.EXTRA_RECIPIENTS_TO_FILL, new ArrayList<>(List.of(bob)));
        final FillContactActivity fill = start(FillContactActivity.class, intent);
        final View list = fill.findViewById(R.id.linearListViewContacts);
        // The contact rows appear asynchronously, so the test waits for Bob's address to be shown.
        waitUntil(() -> shows(list, "bob@example.com"));
        assertFalse(shows(list, "alice@example.com"));

        // The parent of the view showing the address is taken as the row that holds that contact's
        // name fields.
        final View row = (View) find(list, "bob@example.com").getParent();
        ((EditText) row.findViewById(R.id.editTextFirstName)).setText("Bob");
        ((EditText) row.findViewById(R.id.editTextLastName)).setText("Martin");
        shadowOf(fill).clickMenuItem(R.id.menuValidate);
        // The activity finishes after the save, so this wait puts the check of the store after the
        // save.
        waitUntil(fill::isFinishing);
        // Contacts in the store are keyed by e-mail address.
        final Store.Contact saved = server.store.contacts.get("bob@example.com");
        assertEquals("Bob", saved.firstName);
        assertEquals("Martin", saved.lastName);
    }

    @Test
    public void theFormComesBackWithItsSectionsAfterTheProcessWasKilled() throws Exception {
        server.store.putContact(new Store.Contact(null, null, "bob@example.com"));
        logInWithProtection();
        final ShareRecipient bob = new ShareRecipient();
        bob.email = "bob@example.com";
        final Intent intent = new Intent(app, FillContactActivity.class);
        intent.putExtra(FillContactActivity.EXTRA_RECIPIENTS_TO_FILL, new ArrayList<>(List.of(bob)));
        // setup takes the activity through its creation and resume, as a normal launch would.
        final ActivityController<FillContactActivity> controller = Robolectric.buildActivity(FillContactActivity.class, intent).setup();
        final View list = controller.get().findViewById(R.id.linearListViewContacts);
        waitUntil(() -> shows(list, "bob@example.com"));
        ((EditText) ((View) find(list, "bob@example.com").getParent()).findViewById(R.id.editTextFirstName)).setText("Bob");

        // The Bundle filled by saveInstanceState is what the system keeps when it kills the
        // process.
        final Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The new activity is built from the same intent and the saved bundle.
        final FillContactActivity fill = Robolectric.buildActivity(FillContactActivity.class, intent)
                .setup(afterProcessDeath(state)).get();
        final View restoredList = fill.findViewById(R.id.linearListViewContacts);
        // No wait comes before these checks, so the section header and the typed name must be in
        // place as soon as setup returns.
        assertTrue(shows(restoredList, fill.getString(R.string.CONTACT_TO_FILL_RECENT)));
        assertEquals("Bob", ((EditText) ((View) find(restoredList, "bob@example.com").getParent())
                .findViewById(R.id.editTextFirstName)).getText().toString());
    }
}
