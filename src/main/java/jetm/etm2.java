/*
 * Keeps the device list in the static arrays m_Txt, m_Data and m_Rows, which EtmUdp.GetList fills
 * and the table model reads directly, so they are the only copy of the list. Each button handler
 * uses the selected row as an index into those arrays. After every refill, fireTableDataChanged
 * must be called for the table to show the new rows.
 */
package jetm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Main window: lists the devices that answer a search, one table row per device, and sends the
 * selected device the settings made in the Device Setting dialog or opens its web page.
 */
public class etm2 extends JFrame 
{
    /** The devices' UDP port. */
    static final int ETM_PORT = 1500;

    /**
     * Filled by EtmUdp.GetList: per row the IP address, subnet mask, MAC, port, name and model as
     * text, and the first 20 bytes of the device's reply; m_Rows rows are valid.
     */
    static String m_Txt[][] = new String[255][6];
    /**
     * SetIP and SetMask build their packets from a row of these bytes, replacing only the command
     * bytes and the field being set, as EtmUdpTest shows.
     */
    static byte m_Data[][] = new byte[255][20];
    static int m_Rows = 0;

    private static final String sCols[] = {
        "IP Address", "Subnet Mask", "MAC Address", "Port", "Name", "Model" };

    private EtmUdp m_Udp = new EtmUdp();

    public etm2() {
        initComponents();
    }

    private void initComponents() {
        jTable = new JTable();
        jSearch = new JButton();
        jSetting = new JButton();
        jWeb = new JButton();
        jButtons = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("jetm");
        // The model copies nothing: each call reads m_Rows and m_Txt as they are now, and rows
        // past m_Rows are never asked for.
        jTable.setModel(new AbstractTableModel() {
            public int getRowCount() { return m_Rows; }
            public int getColumnCount() { return sCols.length; }
            public String getColumnName(int col) { return sCols[col]; }
            public Object getValueAt(int row, int col) { return m_Txt[row][col]; }
        });
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.setPreferredScrollableViewportSize(new Dimension(760, 200));
        jSearch.setText("Search");
        jSearch.setToolTipText("Find the devices on the local network");
        jSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSearchActionPerformed(evt);
            }
        });
        jSetting.setText("Setting");
        jSetting.setToolTipText("Set the selected device's IP address, subnet mask and password");
        jSetting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSettingActionPerformed(evt);
            }
        });
        jWeb.setText("Web");
        jWeb.setToolTipText("Open the selected device's web page");
        jWeb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jWebActionPerformed(evt);
            }
        });
        jButtons.add(jSearch);
        jButtons.add(jSetting);
        jButtons.add(jWeb);
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
        getContentPane().add(jButtons, BorderLayout.SOUTH);
        pack();
    }

    private void jSearchActionPerformed(ActionEvent evt) {
        m_Udp.GetList();
        ((AbstractTableModel)jTable.getModel()).fireTableDataChanged();
    }

    private void jSettingActionPerformed(ActionEvent evt) {
        // This view index is used as the m_Txt row; the two agree because the table has no sorter
        // or filter. It is -1 when nothing is selected.
        int row = jTable.getSelectedRow();
        if(row < 0) return;
        Dlg dlg = new Dlg(this, m_Txt[row][0], m_Txt[row][1]);
        dlg.setVisible(true);
        dlg.dispose();
        if(dlg.bOk) {
            // SetMask builds on m_Data from the last search, so its message still carries the old
            // IP address even after SetIP. An empty password makes SetPwd send nothing, so only
            // the IP address and mask change.
            m_Udp.SetIP(row, Lib.Str2Addr(dlg.IP));
            m_Udp.SetMask(row, Lib.Str2Addr(dlg.Mask));
            m_Udp.SetPwd(row, dlg.Password);
            // Until this search runs, m_Txt still shows the values from before the change.
            jSearchActionPerformed(evt);
        }
    }

    private void jWebActionPerformed(ActionEvent evt) {
        int row = jTable.getSelectedRow();
        if(row < 0) return;
        Lib.openURL("http://" + m_Txt[row][0]);
    }

    public static void main(String args[]) {
        // Swing components are meant to be created on the event dispatch thread, so the frame is
        // built inside invokeLater rather than on the main thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new etm2().setVisible(true);
            }
        });
    }

    private JButton jSearch;
    private JButton jSetting;
    private JButton jWeb;
    private JPanel jButtons;
    private JTable jTable;
}
