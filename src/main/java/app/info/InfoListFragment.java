/*
 * Lists information elements and shows contact buttons. onViewCreated builds ContactButtons over
 * four image buttons, binds ElementListAdapter to the list, and posts each tapped
 * InformationElement on the bus. Each onStart starts two independent Singles. The first fetches
 * the element list from the repository. The second fetches contacts with the client token, then
 * maps them and filters them to the visible ones. Both do their work on the io scheduler and
 * deliver on the main thread, where they replace the adapter's items or the button contacts. Their
 * observers are added to the inherited disposables container.
 */
package app.info;

import adapters.TaggedFunction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.main2.ItemListAdapter;
import app.sync.ClientTokenHolder;
import app.sync.ElementRepository;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import listeners.ItemClickAdapter;

import javax.inject.Inject;

import model.ContactDetail;
import model.InformationElement;

import no.welvador.android.R;

import sync.ResponseMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ui.BaseFragment;

public final class InfoListFragment extends BaseFragment {
    public static final Logger LOG = LoggerFactory.getLogger(InfoListFragment.class);
    /**
     * Both repositories start null and are injected on attach, before onStart, which dereferences
     * them without a check.
     */
    @Inject public ElementRepository elementRepository = null;
    /**
     * Holds both the client and the token used for the contact request in onStart.
     */
    @Inject public ClientTokenHolder contactRepository = null;
    /**
     * Created together with the fragment, so the same adapter is attached to every new list view
     * and keeps its last items until the next successful fetch.
     */
    public final ElementListAdapter elementAdapter = new ElementListAdapter();
    /**
     * Null until onViewCreated. The contact observer writes into it without a check, so results
     * must arrive after the view exists.
     */
    public ContactButtons contactButtons = null;

    /**
     * Owns the four contact image buttons. It is their click listener, keeps the contact list that
     * decides which buttons show, and stores each contact's value in the button tag for onClick to
     * read.
     */
    public static final class ContactButtons implements View.OnClickListener {
        /**
         * Filled only by the contact observer in onStart; refresh must follow any change for the
         * buttons to update.
         */
        public final ArrayList<ContactDetail> contacts = new ArrayList<>();
        public final ImageButton emailButton;
        public final ImageButton facebookButton;
        public final ImageButton phoneButton;
        public final ImageButton twitterButton;

        public ContactButtons(ImageButton emailButton, ImageButton facebookButton, ImageButton phoneButton, ImageButton twitterButton) {
            this.emailButton = emailButton;
            this.facebookButton = facebookButton;
            this.phoneButton = phoneButton;
            this.twitterButton = twitterButton;
            emailButton.setOnClickListener(this);
            facebookButton.setOnClickListener(this);
            phoneButton.setOnClickListener(this);
            twitterButton.setOnClickListener(this);
            // Runs with an empty list, so all four buttons start hidden.
            refresh();
        }

        /**
         * Hides every button, then shows one per recognised contact type. If two contacts share a
         * type, the later one's value ends up in the tag. Unrecognised types are skipped.
         */
        public final void refresh() {
            this.emailButton.setVisibility(View.GONE);
            this.facebookButton.setVisibility(View.GONE);
            this.phoneButton.setVisibility(View.GONE);
            this.twitterButton.setVisibility(View.GONE);
            for (ContactDetail contact : this.contacts) {
                // Matched against exact, case-sensitive type name strings.
                String type = contact.getType().getName();
                switch (type) {
                    case "FACEBOOK.ID":
                        this.facebookButton.setVisibility(View.VISIBLE);
                        this.facebookButton.setTag(contact.getValue());
                        break;
                    case "EMAIL":
                        this.emailButton.setVisibility(View.VISIBLE);
                        this.emailButton.setTag(contact.getValue());
                        break;
                    case "PHONE":
                        this.phoneButton.setVisibility(View.VISIBLE);
                        this.phoneButton.setTag(contact.getValue());
                        break;
                    case "TWITTER.ID":
                        this.twitterButton.setVisibility(View.VISIBLE);
                        this.twitterButton.setTag(contact.getValue());
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public final void onClick(View view) {
            // The tag holds the contact value set by refresh. A button that was never filled has a
            // null tag, and its click does nothing.
            String contactValue = (String) view.getTag();
            if (contactValue == null) {
                return;
            }
            Context context = view.getContext();
            Intent intent = null;
            int id = view.getId();
            // Chooses the intent by view id. Any other id leaves intent null, and nothing is
            // started.
            if (id != R.id.fil_contact_email) {
                if (id != R.id.fil_contact_facebook) {
                    if (id != R.id.fil_contact_phone) {
                        if (id == R.id.fil_contact_twitter) {
                            // Profile URL built by appending the value as the path; the Facebook
                            // branch below works the same way.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + contactValue));
                        }
                    } else {
                        // ACTION_VIEW with a tel: URI; for example, value "12345" gives
                        // "tel:12345".
                        intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("tel:" + contactValue));
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + contactValue));
                }
            } else {
                // The mail chooser wraps ACTION_SENDTO with a mailto: URI whose subject and body
                // are URL-encoded string resources. The body format gets the app name as its only
                // argument.
                intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:" + contactValue + "?subject=" + Uri.encode(context.getString(R.string.information_email_subject)) + "&body=" + Uri.encode(String.format(context.getString(R.string.information_email_dummymessage), context.getString(R.string.app_name))))), context.getString(R.string.information_email_select_client));
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.fragment_info_list, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Buttons are looked up by the same ids that onClick compares to pick the intent.
        this.contactButtons = new ContactButtons(view.findViewById(R.id.fil_contact_email), view.findViewById(R.id.fil_contact_facebook), view.findViewById(R.id.fil_contact_phone), view.findViewById(R.id.fil_contact_twitter));
        ListView listView = view.findViewById(R.id.fil_list);
        listView.setAdapter(this.elementAdapter);
        listView.setOnItemClickListener(new ItemClickAdapter() {
            // Item clicks are forwarded as InformationElement events on the bus rather than
            // handled here.
            @Override
            public final void onItemClicked(Object item) {
                // The host (InformationActivity) takes the selection from the bus.
                InfoListFragment.this.bus.post((InformationElement) item);
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment fetches both lists again.
        Single elements = this.elementRepository.getElements();
        Scheduler background = Schedulers.io();
        // subscribeOn moves the subscription, and with it the fetch, onto the io scheduler.
        // observeOn delivers the result on the main thread, where the adapter may be changed.
        Single elementsOnMain = elements.subscribeOn(background).observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver elementObserver = new DisposableSingleObserver() {
            @Override
            public final void onSuccess(Object result) {
                List list = (List) result;
                ElementListAdapter elementListAdapter = InfoListFragment.this.elementAdapter;
                // Replaces the items rather than appending: clear, then addAll, then
                // notifyDataSetChanged redraws the list. An error leaves the previous items in
                // place and is only logged.
                elementListAdapter.items.clear();
                elementListAdapter.items.addAll(list);
                elementListAdapter.notifyDataSetChanged();
            }

            @Override
            public final void onError(Throwable error) {
                LOG.error("Unable to fetch information element list", error);
            }
        };
        elementsOnMain.subscribe(elementObserver);
        CompositeDisposable container = disposables;
        // Added to the fragment's disposables so the subscription can be disposed together with
        // that container.
        container.add(elementObserver);
        ClientTokenHolder holder = this.contactRepository;
        // The token is read from the holder at the moment onStart runs.
        Single contacts = holder.client.getContacts(holder.token);
        ResponseMapper mapper = new ResponseMapper();
        // The contacts response passes through ResponseMapper and then through a TaggedFunction
        // wrapping ElementFilter. The observer below takes the outcome as a List and copies it
        // into the contact list.
        SingleMap mapped = new SingleMap<>(contacts, mapper);
        ElementFilter filter = new ElementFilter();
        TaggedFunction filterFunction = new TaggedFunction(9, filter);
        // subscribeOn is applied after both maps, so the request, the mapping and the filtering
        // all run on io.
        Single contactsOnMain = new SingleMap<>(mapped, filterFunction).subscribeOn(background).observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver contactObserver = new DisposableSingleObserver() {
            @Override
            public final void onSuccess(Object result) {
                List list = (List) result;
                ContactButtons contactButtons = InfoListFragment.this.contactButtons;
                // Same clear-then-addAll replacement as the element list, followed by refresh to
                // show or hide the buttons.
                contactButtons.contacts.clear();
                contactButtons.contacts.addAll(list);
                contactButtons.refresh();
            }

            @Override
            public final void onError(Throwable error) {
                LOG.error("Unable to fetch contact information list", error);
            }
        };
        contactsOnMain.subscribe(contactObserver);
        container.add(contactObserver);
    }

    /**
     * Adapter for the information list, in which each row is a single TextView.
     */
    public static final class ElementListAdapter extends ItemListAdapter {
        /**
         * The root of the inflated row layout must be a TextView, or the cast throws
         * ClassCastException.
         */
        @Override
        public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            return (TextView) layoutInflater.inflate(R.layout.view_info_listitem, viewGroup, false);
        }

        /**
         * Shows only the element's title; every item must be an InformationElement.
         */
        @Override
        public final void bindView(View view, Object item) {
            ((TextView) view).setText(((InformationElement) item).title);
        }
    }
}
