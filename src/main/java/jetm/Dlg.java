/*
 * A modal dialog that asks for a device's new IP address, subnet mask and password. The
 * constructor fills in the current IP and mask. The caller then shows the dialog and, because it
 * is modal, setVisible(true) blocks until Ok, Cancel or ESC hides it. After that the caller reads
 * bOk and the public strings. Only Ok copies the field texts into IP, Mask and Password, so after
 * Cancel or ESC they keep their earlier values, which are null on a new dialog.
 */
package jetm;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class Dlg extends JDialog 
{
    /**
     * Set to true only by Ok and back to false only by Cancel; ESC hides the dialog without
     * touching it.
     */
    public boolean bOk = false;
    /**
     * IP, Mask and Password are written only in jOkActionPerformed and hold the raw field text,
     * which is not validated here.
     */
    public String IP;
    public String Mask;
    public String Password;

    /**
     * The second super argument makes the dialog modal, and initComponents must run before the
     * fields are filled because it creates them.
     */
    public Dlg(Frame parent,String ip,String mask) {
        super(parent, true);
        initComponents();
        jIP.setText(ip);
        jMask.setText(mask);
        // Enter in any field presses Ok.
        getRootPane().setDefaultButton(jOk);
        
        // Hide the dialog when the ESC key is pressed
        KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
            // Registered with the application-wide focus manager, so it sees key events meant for
            // every window, not only this dialog.
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    Dlg.this.setVisible(false);
                }
                // Returning false lets the event carry on through normal dispatch, so ESC still
                // reaches the focused component.
                return false;
            }
        };
        KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        currentKeyboardFocusManager.addKeyEventDispatcher(dispatcher);
        
        // The dispatcher is removed once the dialog is disposed.
        addWindowListener(new WindowAdapter() {
            // Fires only when the dialog is disposed: by the caller, or by the title-bar close
            // button through DISPOSE_ON_CLOSE. Hiding with Ok, Cancel or ESC leaves the dispatcher
            // registered.
            public void windowClosed(WindowEvent e) {
                currentKeyboardFocusManager.removeKeyEventDispatcher(dispatcher);
            }
        });
    }

    /**
     * Creates the widgets, wires the two buttons and lays everything out in three columns: labels,
     * fields and buttons.
     */
    private void initComponents() { 
        jMask = new JTextField();
        jLabel2 = new JLabel();
        jIP = new JTextField();
        jLabel1 = new JLabel();
        jOk = new JButton();
        jCancel = new JButton();
        jLabel3 = new JLabel();
        jPassword = new JPasswordField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Device Setting");
        // These empty bounds are replaced by the size that pack() computes at the end.
        setBounds(new Rectangle(0, 0, 0, 0));
        setModal(true);
        setResizable(false);
        jMask.setToolTipText("Set the new subnet mask");
        jMask.setNextFocusableComponent(jPassword);
        jLabel2.setText("Subnet Mask");
        jIP.setToolTipText("Set the new IP address");
        // Together with the calls for jMask and jPassword, this makes Tab cycle IP, then Mask,
        // then Password, then back to IP.
        jIP.setNextFocusableComponent(jMask);
        jLabel1.setText("IP Address");
        jOk.setText("Ok");
        jOk.setToolTipText("Make the change");
        jOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jOkActionPerformed(evt);
            }
        });
        jCancel.setText("Cancel");
        jCancel.setToolTipText("Cancel the operation");
        jCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCancelActionPerformed(evt);
            }
        });
        jLabel3.setText("Password");
        jPassword.setToolTipText("Authentication password, if any.");
        jPassword.setNextFocusableComponent(jIP);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Left to right: a 29-pixel gap, the label column, a related gap, the field column, a
        // 26-pixel gap, the button column, and a trailing container gap of at least 34. The field
        // and button groups are created non-resizable.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPassword)
                    .addComponent(jMask, GroupLayout.Alignment.TRAILING)
                    .addComponent(jIP, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
                .addGap(26, 26, 26)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jOk, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(34, Short.MAX_VALUE))
        );
        // Linking sizes gives the three labels one width, the two buttons one width, and the three
        // fields one width (the widest of each set).
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2, jLabel3});
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jCancel, jOk});
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jIP, jMask, jPassword});
        // The first row aligns the IP field, its label and Ok on one baseline. Below it, the mask
        // and password rows stack on the left while Cancel sits beside them, followed by a
        // 33-pixel gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jIP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jOk)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jMask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCancel)
                        .addGap(33, 33, 33)))
                .addContainerGap())
        );
        // Ok and Cancel share one height, and the three fields share another.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {jCancel, jOk});
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {jIP, jMask, jPassword});
        pack();
    }

    /**
     * Clearing bOk here means a dialog that is reused after an earlier Ok still reports a cancel.
     */
    private void jCancelActionPerformed(ActionEvent evt) {
        bOk = false;
        setVisible(false);
    }

    /**
     * Every field is read before the dialog is hidden, because hiding unblocks the caller's
     * setVisible(true), which then reads these values at once.
     */
    private void jOkActionPerformed(ActionEvent evt) {
        bOk = true;
        IP = jIP.getText();
        Mask = jMask.getText();
        Password = jPassword.getText();
        setVisible(false);
    }

    /**
     * Created in initComponents; the constructor relies on them being non-null afterwards.
     */
    private JButton jCancel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton jOk;
    private JTextField jIP;
    private JTextField jMask;
    private JPasswordField jPassword;
}
