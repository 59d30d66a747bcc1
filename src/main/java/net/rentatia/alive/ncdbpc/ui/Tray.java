package net.rentatia.alive.ncdbpc.ui;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;

import net.rentatia.alive.ncdbpc.core.service.CardPrintService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tray icon and it's menu.
 */
public class Tray
implements Runnable
{
    /** Logging facility. */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /** Exit menu item label. */
    private static final String EXIT_MENU_ITEM_LABEL = "Exit";
    /** Synchronize menu item label. */
    private static final String SYNCHRONIZE_MENU_ITEM_LABEL = "Synchronize";
    /** Tray icon label. */
    private static final String MENU_TOOLTIP_LABEL = "ALIVE CardSync";
    /** Tray icon label for when synchronization is in progress. */
    private static final String MENU_BUSY_TOOLTIP_LABEL =
            "ALIVE CardSync - Synchronization of cards in progress";

    /** Card print service. */
    private CardPrintService cardPrintService;
    /** Tray icon. */
    private TrayIcon trayIcon;
    /** Standard state (synchronization not running) icon image. */
    private Image standardIconImage;
    /** Busy state (synchronization is running) icon image. */
    private Image busyIconImage;

    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param cardPrintService
     *   card print service
     */
    public Tray(CardPrintService cardPrintService) {
        // This must be assigned before createMenu runs below, because the Synchronize listener is
        // built with this service.
        this.cardPrintService = cardPrintService;
        standardIconImage = loadIconImage("icon1.png");
        busyIconImage = loadIconImage("icon2.png");
        trayIcon = createTrayIcon(
                standardIconImage,
                MENU_TOOLTIP_LABEL,
                createMenu());
    }

    //------------------------------------------------------------------------
    /**
     * Creates menu.
     *
     * @return  menu
     */
    private PopupMenu createMenu() {
        PopupMenu menu = new PopupMenu();

        // Add Synchronize item.
        MenuItem synchronizeMenuItem =
                new MenuItem(SYNCHRONIZE_MENU_ITEM_LABEL);
        synchronizeMenuItem.addActionListener(
                new SynchronizationActionListener(cardPrintService));
        menu.add(synchronizeMenuItem);

        // Add Exit item.
        MenuItem exitMenuItem =
                new MenuItem(EXIT_MENU_ITEM_LABEL);
        exitMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This ends the JVM at once, even if a synchronization job is still running.
                System.exit(0);
            }
        });
        menu.add(exitMenuItem);

        return menu;
    }

    //------------------------------------------------------------------------
    /**
     * Loads an icon image from resources.
     *
     * @param filename
     *   icon image file name
     * @return
     *   loaded icon image
     */
    private Image loadIconImage(String filename) {
        // The class loader resolves names from the classpath root, so these file names are not
        // relative to this package.
        URL iconUrl = getClass().getClassLoader().getResource(filename);
        return new ImageIcon(iconUrl).getImage();
    }

    //------------------------------------------------------------------------
    /**
     * Creates tray icon.
     *
     * @param image
     *   icon image
     * @param tooltipLabel
     *   icon tooltip label
     * @param menu
     *   popup menu for icon
     */
    private TrayIcon createTrayIcon(Image image, String tooltipLabel,
            PopupMenu menu) {
        TrayIcon icon = new TrayIcon(image, tooltipLabel, menu);
        // The image is scaled to fit the tray slot, so the icon files need not match the
        // platform's icon size.
        icon.setImageAutoSize(true);
        return icon;
    }

    //------------------------------------------------------------------------
    /**
     * Show tray icon in standard icon mode.
     */
    @Override
    public void run() {
        // The icon is reset to its standard state before it is added, so it never first appears
        // showing the busy image.
        switchToStandardIcon();
        showIcon();
    }

    //------------------------------------------------------------------------
    /**
     * Change the tray icon to it's standard state.
     */
    public void switchToStandardIcon() {
        trayIcon.setImage(standardIconImage);
        trayIcon.setToolTip(MENU_TOOLTIP_LABEL);
        // The menu is re-enabled here after switchToBusyIcon disabled it.
        trayIcon.getPopupMenu().setEnabled(true);
    }

    //------------------------------------------------------------------------
    /**
     * Change the tray icon to it's busy state.
     */
    public void switchToBusyIcon() {
        trayIcon.setImage(busyIconImage);
        trayIcon.setToolTip(MENU_BUSY_TOOLTIP_LABEL);
        // Disabling the popup menu blocks starting a second synchronization or choosing Exit while
        // one is running.
        trayIcon.getPopupMenu().setEnabled(false);
    }

    //------------------------------------------------------------------------
    /**
     * Actually shows the icon in the system tray.
     */
    private void showIcon() {
        // Check the SystemTray support
        if (!SystemTray.isSupported()) {
            logger.error("System tray is unavailable.");
            // The tray icon is the only interface, so the application exits with status 1 when
            // there is no tray.
            System.exit(1);
        }

        SystemTray tray = SystemTray.getSystemTray();
        try {
            tray.add(trayIcon);
        } catch (AWTException e) {
            // This failure is only logged and the application keeps running; with no icon added,
            // showInfoMessage and showErrorMessage find nothing and drop every message.
            logger.error("Cannot add icon to system tray.", e);
        }
    }

    //------------------------------------------------------------------------
    /**
     * Displays info message.
     *
     * @param message message to show
     */
    public static void showInfoMessage(String message) {
        // This is static and uses the first icon in the system tray, not a Tray instance, so it
        // assumes this application added only one icon. It does nothing when no icon was added.
        TrayIcon[] trayIcons = SystemTray.getSystemTray().getTrayIcons();
        if (trayIcons.length > 0) {
            trayIcons[0].displayMessage(null,
                    message, TrayIcon.MessageType.INFO);
        }
    }

    //------------------------------------------------------------------------
    /**
     * Displays error message.
     *
     * @param message message to show
     */
    public static void showErrorMessage(String message) {
        TrayIcon[] trayIcons = SystemTray.getSystemTray().getTrayIcons();
        if (trayIcons.length > 0) {
            trayIcons[0].displayMessage(null,
                    message, TrayIcon.MessageType.ERROR);
        }
    }
}
