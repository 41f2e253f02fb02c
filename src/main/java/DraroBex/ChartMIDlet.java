/*
 * Runs the app's three screens from one command listener. startApp builds the screens once and
 * fills the main screen with a name prefix and a moment. The first search adds a place list and a
 * chart panel from CityLookup, and each later search swaps in fresh ones in the same spots.
 * Commands act on the place the lookup has selected: they edit it in the place form, delete it or
 * store it as home. Other commands step through saved records by savedId and run the registration
 * screen, whose labels are reread from Place each time it opens.
 */
package DraroBex;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.CityList;
import unnamed.ElementRenderer;
import unnamed.LabelElement;
import unnamed.TextItem;

/**
 * The program's start. The main screen finds places by a name prefix and shows the chart of the
 * selected one at the entered moment; the place form saves places, the registration screen
 * keeps the key and says whether "my place" is the default one.
 */
public class ChartMIDlet extends MIDlet implements CommandListener {
    /**
     * Commands are told apart by identity in commandAction, and the priority numbers order each
     * screen's menu. So Save, Activate and My place can reuse 1 and 2 on their own screens.
     */
    final Command search = new Command("Search", Command.SCREEN, 1);
    final Command column = new Command("Column", Command.SCREEN, 2);
    final Command table = new Command("Table", Command.SCREEN, 3);
    final Command edit = new Command("Place", Command.SCREEN, 4);
    final Command delete = new Command("Delete", Command.SCREEN, 5);
    final Command deleteAll = new Command("Delete all", Command.SCREEN, 6);
    final Command defaults = new Command("Defaults", Command.SCREEN, 7);
    final Command next = new Command("Next saved", Command.SCREEN, 8);
    final Command previous = new Command("Previous saved", Command.SCREEN, 9);
    final Command home = new Command("Home", Command.SCREEN, 10);
    final Command registration = new Command("Registration", Command.SCREEN, 11);
    final Command exit = new Command("Exit", Command.EXIT, 12);
    final Command save = new Command("Save", Command.SCREEN, 1);
    final Command activate = new Command("Activate", Command.SCREEN, 1);
    final Command myPlace = new Command("My place", Command.SCREEN, 2);
    final Command back = new Command("Back", Command.BACK, 3);

    /**
     * The list and its selection come from here, and commandAction reads the selected place from
     * it before handling each command.
     */
    private final CityLookup lookup = new CityLookup();
    ElementRenderer main;
    ElementRenderer form;
    ElementRenderer register;
    TextItem prefix, moment;
    TextItem name, latitude, longitude, zone;
    TextItem key;
    LabelElement device, stored, registered, placeKind, message;
    /**
     * The list and panel now on the main screen are kept so search can replace them in place,
     * because Component.replace must be given the exact node that is on the screen.
     */
    CityList list;
    ChartPanel panel;
    /* The record id of the saved place shown last. */
    int savedId = 1;

    protected void startApp() {
        // startApp is called again after each pause, so this check builds the screens and reads
        // the store only on the first start and a resume keeps what was typed.
        if (main == null) {
            Place.initLatLonStore(false);
            main = screen("Chart", new Command[] {search, column, table, edit, delete, deleteAll, defaults, next,
                previous, home, registration, exit});
            main.add(new LabelElement("Place name"));
            main.add(prefix = new TextItem("", 16, 1, 0));
            main.add(new LabelElement("Moment d/m/yyyy h:m"));
            main.add(moment = new TextItem(now(), 16, 1, 0));
            // The result is read as a saved record, with the name at 0 and the record id at 4.
            // When it is null, the prefix stays empty and savedId stays 1.
            String[] first = Place.manageRecord("", 0, null);
            if (first != null) {
                savedId = Integer.parseInt(first[4]);
                prefix.setText(first[0]);
            }
            // This runs before form and register exist, which works because search only touches
            // main, prefix and moment.
            search();

            form = screen("Place", new Command[] {save, back});
            form.add(new LabelElement("Name"));
            form.add(name = new TextItem("", 16, 1, 0));
            form.add(new LabelElement("Latitude"));
            form.add(latitude = new TextItem("", 8, 1, 0));
            form.add(new LabelElement("Longitude"));
            form.add(longitude = new TextItem("", 8, 1, 0));
            form.add(new LabelElement("Zone"));
            form.add(zone = new TextItem("", 6, 1, 0));

            register = screen("Registration", new Command[] {activate, myPlace, back});
            register.add(device = new LabelElement(""));
            register.add(stored = new LabelElement(""));
            register.add(registered = new LabelElement(""));
            register.add(placeKind = new LabelElement(""));
            register.add(new LabelElement("Key"));
            register.add(key = new TextItem("", 12, 1, 0));
            register.add(message = new LabelElement(""));
        }
        Display.getDisplay(this).setCurrent(main);
    }

    private ElementRenderer screen(String title, Command[] commands) {
        ElementRenderer screen = new ElementRenderer();
        screen.setTitle(title);
        for (int i = 0; i < commands.length; i++) {
            screen.addCommand(commands[i]);
        }
        screen.setCommandListener(this);
        return screen;
    }

    /** The current moment as "d/m/yyyy h:m". */
    static String now() {
        Calendar c = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. No field is zero-padded, so minute 7 shows as "7".
        // ChartPanel.parseMoment reads this text back by splitting on the space, "/" and ":".
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    /** Lists the places whose names start with the prefix and shows the chart of the first. */
    void search() {
        // Each search gives a new CityList. Its chart panel gets the moment exactly as typed, so a
        // moment that cannot be read only shows up later as the panel's message.
        CityList found = lookup.search(prefix.getText());
        found.getChartPanel().setMoment(moment.getText());
        // On the first call the list goes at the end of main with the panel below it. Later calls
        // put the new nodes where the old ones were, which keeps their order and the focus on that
        // spot.
        if (list == null) {
            main.add(found);
            main.add(found.getChartPanel());
        } else {
            main.replace(panel, found.getChartPanel());
            main.replace(list, found);
        }
        list = found;
        panel = found.getChartPanel();
        main.repaint();
    }

    /** Shows the saved place of that record. */
    private void showSaved(String[] found) {
        // When there is no record in that direction, nothing changes.
        if (found == null) {
            return;
        }
        savedId = Integer.parseInt(found[4]);
        prefix.setText(found[0]);
        search();
        // The search may find several places that start with the name. The one whose full
        // "?"-joined record matches is selected and handed to the chart panel; if none matches,
        // the list keeps the selection search gave it.
        for (int i = 0; i < list.getValues().size(); i++) {
            Place p = (Place) list.getValues().get(i);
            if (record(p).equals(found[0] + "?" + found[1] + "?" + found[2] + "?" + found[3])) {
                list.refresh(i);
                break;
            }
        }
    }

    /* A place as a record of the store. */
    private static String record(Place p) {
        // Uses the same "?"-joined layout that the Save command writes and the Home command
        // stores.
        return p.getName() + "?" + p.getLatitude() + "?" + p.getLongitude() + "?" + p.getTimeZone();
    }

    private void showRegistration() {
        // The labels are reread on every call, so after Activate or My place they show the new
        // state.
        device.setLabel("Device " + Place.getDeviceId());
        stored.setLabel("Key " + Place.loadRegistration());
        registered.setLabel(Place.isRegistered() ? "Registered" : "Not registered");
        placeKind.setLabel(Place.isMyPlaceDefault() ? "My place: default" : "My place: own");
        Display.getDisplay(this).setCurrent(register);
        register.repaint();
    }

    public void commandAction(Command c, Displayable d) {
        // Place, Delete and Home need a selection; without one they match no branch and only the
        // repaint at the end runs.
        Place selected = (Place) lookup.getSelection();
        if (c == search) {
            search();
        } else if (c == column) {
            panel.nextColumn();
        } else if (c == table) {
            panel.nextView();
        } else if (c == edit && selected != null) {
            name.setText(selected.getName());
            latitude.setText(selected.getLatitude());
            longitude.setText(selected.getLongitude());
            zone.setText(selected.getTimeZone());
            Display.getDisplay(this).setCurrent(form);
        } else if (c == save) {
            // Mode 2 saves the record under the name with the "?"-joined fields. The prefix is
            // then set to that name so the new search lists the saved place.
            Place.manageRecord(name.getText(), 2, (name.getText() + "?" + latitude.getText() + "?" + longitude.getText()
                    + "?" + zone.getText()).getBytes());
            prefix.setText(name.getText());
            search();
            Display.getDisplay(this).setCurrent(main);
        } else if (c == delete && selected != null) {
            Place.manageRecord(selected.getName(), 1, null);
            search();
        } else if (c == deleteAll) {
            Place.manageRecord("", 3, null);
            search();
        } else if (c == defaults) {
            Place.initLatLonStore(true);
            search();
        } else if (c == next || c == previous) {
            // Steps from the record shown last. showSaved moves savedId on, so repeated presses
            // walk through the store.
            showSaved(Place.findAdjacentRecord(savedId, c == next));
        } else if (c == home && selected != null) {
            Place.saveLatLonRecord(record(selected).getBytes());
        } else if (c == registration) {
            // The message is cleared so an old "Key accepted" or "Key refused" is not shown on a
            // fresh visit.
            message.setLabel("");
            showRegistration();
        } else if (c == activate) {
            message.setLabel(Place.activateKey(key.getText()) ? "Key accepted" : "Key refused");
            showRegistration();
        } else if (c == myPlace) {
            // Flips between the default place and an own place, then redraws the labels with the
            // new state.
            Place.saveMyPlace(!Place.isMyPlaceDefault());
            showRegistration();
        } else if (c == back) {
            Display.getDisplay(this).setCurrent(main);
        } else if (c == exit) {
            // destroyApp does nothing here; notifyDestroyed tells the platform that the MIDlet has
            // ended.
            destroyApp(true);
            notifyDestroyed();
        }
        // This runs after every command, even when the form or the registration screen is the one
        // shown.
        main.repaint();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
