// Stand-in for the two-bowl BLE cooker at the GATT level, for runs and tests under Robolectric (not the real device).
package stubcooker;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * new FakeCooker(name, address, passwordHex) registers the device on the default adapter; all
 * answers come on the main looper (idle it). tick(min) runs the clock, setError(side, 1..3 or 0),
 * dropLink(), setInRange(false) (connects then fail after 30 s), advertise() feeds running LE scans.
 * A wrong password gets NOPAIR, then the link is dropped.
 */
public class FakeCooker {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public static final UUID READ = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final long CONNECT_MS = 100, REPLY_MS = 20, CONNECT_TIMEOUT_MS = 30000;
    /** Status codes of the 0x85 frame. */
    public static final int IDLE = 0, COOKING = 2, KEEP_WARM = 4;
    // error bits per side and code E1..E3: {byte of the error id, mask}
    private static final int[][][] ERROR_BITS = {
            {{1, 0x02}, {1, 0x20}, {0, 0x80}}, {{1, 0x08}, {1, 0x80}, {0, 0x40}}};

    public static class Bowl {
        public int program, food, hour, minute, temp, left, status, diySteps;
        public boolean warm;
        final int[][] steps = new int[15][];
    }

    public final String name, address;
    public final BluetoothDevice device;
    public boolean soundOn = true;
    public int volume, language, firmware = 5;
    private final byte[] password;
    private final Bowl[] bowls = {new Bowl(), new Bowl()};
    private final byte[] errorId = new byte[2];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Link> links = new ArrayList<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int frameLength, updateVersion, updatePackets;
    private boolean inRange = true;

    public FakeCooker(String name, String address, String passwordHex) {
        this.name = name;
        this.address = address;
        password = new byte[passwordHex.length() / 2];
        for (int i = 0; i < password.length; i++) {
            password[i] = (byte) Integer.parseInt(passwordHex.substring(2 * i, 2 * i + 2), 16);
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::connectRequested);
    }

    public Bowl bowl(int side) {
        return bowls[side];
    }

    public boolean isConnected() {
        for (Link l : links) {
            if (l.up()) return true;
        }
        return false;
    }

    /** One advertisement (flags + complete local name) to every running LE scan, if not connected. */
    public void advertise() {
        if (!inRange || isConnected()) return;
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + n.length];
        record[0] = 2;
        record[1] = 1;
        record[2] = 6;
        record[3] = (byte) (n.length + 1);
        record[4] = 9;
        System.arraycopy(n, 0, record, 5, n.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, record);
        }
    }

    /** Runs the cooker's clock: cooking bowls count down, a bowl that reaches 0 sends A9 side and keeps warm or stops. */
    public void tick(int minutes) {
        for (int side = 0; side < 2; side++) {
            Bowl b = bowls[side];
            if (b.status != COOKING) continue;
            b.left = Math.max(0, b.left - minutes);
            if (b.diySteps > 0) {
                int elapsed = b.hour * 60 + b.minute - b.left, i = 0;
                while (i < b.diySteps - 1 && elapsed >= b.steps[i][2]) {
                    elapsed -= b.steps[i][2];
                    i++;
                }
                b.temp = b.steps[i][1];
            }
            if (b.left == 0) {
                if (b.warm) b.status = KEEP_WARM;
                else clear(b);
                send(0xA9, side);
            }
        }
    }

    /** code 1..3 sets E1..E3 on the bowl and stops its heating; 0 clears the bowl's error. */
    public void setError(int side, int code) {
        for (int[] bit : ERROR_BITS[side]) errorId[bit[0]] &= ~bit[1];
        if (code == 0) return;
        int[] bit = ERROR_BITS[side][code - 1];
        errorId[bit[0]] |= bit[1];
        bowls[side].status = IDLE;
    }

    public void dropLink() {
        frame.reset();
        for (Link l : new ArrayList<>(links)) {
            if (l.up()) l.shadow().notifyDisconnection(address);
        }
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) dropLink();
    }

    private void connectRequested(final BluetoothGatt gatt) {
        final Link link = new Link(gatt);
        links.add(link);
        if (inRange) {
            handler.postDelayed(() -> {
                if (inRange && !link.shadow().isClosed()) link.shadow().notifyConnection(address);
            }, CONNECT_MS);
        } else {
            handler.postDelayed(() -> {
                if (!link.shadow().isClosed()) link.app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }, CONNECT_TIMEOUT_MS);
        }
    }

    /** Reassembles the 20-byte chunks (AC, length hi/lo, command; continuation chunks may lead with an EB escape). */
    private void receive(byte[] chunk) {
        int from = 0;
        if (frame.size() == 0) {
            if (chunk.length < 4 || chunk[0] != (byte) 0xAC) return;
            frameLength = ((chunk[1] & 0xFF) << 8) | (chunk[2] & 0xFF);
            if (frameLength < 4) return;
        } else if (chunk.length > 0 && chunk[0] == (byte) 0xEB) {
            from = 1;
        }
        frame.write(chunk, from, chunk.length - from);
        if (frame.size() < frameLength) return;
        byte[] f = frame.toByteArray();
        frame.reset();
        command(f[3] & 0xFF, Arrays.copyOfRange(f, 4, frameLength));
    }

    private void command(int cmd, byte[] d) {
        int side = d.length > 0 ? d[0] & 1 : 0;
        Bowl b = bowls[side];
        switch (cmd) {
            case 0x81: // program data
                send(0x5A, 0x81, side, b.program, b.food, b.temp, b.hour, b.minute, b.left / 60, b.left % 60, b.warm ? 1 : 0);
                break;
            case 0x85: // cooking status
                send(0x5A, 0x85, errorId[0], errorId[1], bowls[0].status, bowls[1].status);
                break;
            case 0x88: // firmware version
                send(0x5A, 0x88, firmware >> 8, firmware, 0, updatePackets >> 8, updatePackets, 0, 0, 1);
                break;
            case 0x02: // select program: side prog food h m temp warm
                if (hasError(side) || b.status == COOKING) {
                    answer(cmd, false);
                    break;
                }
                b.program = d[1] & 0xFF;
                b.food = d[2] & 0xFF;
                b.diySteps = 0;
                set(b, d);
                answer(cmd, true);
                break;
            case 0x03: // change while cooking: side 0 0 h m temp warm
                set(b, d);
                break;
            case 0x05: // start
                if (hasError(side) || b.status == COOKING) {
                    answer(cmd, false);
                    break;
                }
                b.status = COOKING;
                b.left = b.hour * 60 + b.minute;
                answer(cmd, true);
                break;
            case 0x06: // stop
                clear(b);
                answer(cmd, true);
                break;
            case 0x09: // volume: on/off, level
                soundOn = d[0] != 0;
                volume = d[1];
                break;
            case 0x0A: // language
                language = d[0];
                break;
            case 0x10: // firmware update request: size(2) version(2)
                updateVersion = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
                updatePackets = 0;
                answer(cmd, true);
                break;
            case 0x11: // firmware packet: index(2) data
                updatePackets++;
                answer(cmd, true);
                break;
            case 0x12: // carry out the update
                if (updatePackets > 0) firmware = updateVersion;
                break;
            case 0x31:
            case 0x32:
            case 0x33: // five DIY steps: (condition temp time) x5
                for (int i = 0; i < 5; i++) {
                    b.steps[(cmd - 0x31) * 5 + i] = new int[]{d[1 + 3 * i] & 0xFF, d[2 + 3 * i] & 0xFF, d[3 + 3 * i] & 0xFF};
                }
                break;
            case 0x30: // start DIY with n steps
                int n = Math.min(d[1] & 0xFF, 15), total = 0;
                if (n == 0 || hasError(side)) {
                    clear(b);
                    break;
                }
                for (int i = 0; i < n; i++) total += b.steps[i] == null ? 0 : b.steps[i][2];
                if (b.steps[n - 1] == null) break;
                b.program = 13;
                b.food = 4;
                b.hour = total / 60;
                b.minute = total % 60;
                b.left = total;
                b.temp = b.steps[0][1];
                b.warm = true;
                b.diySteps = n;
                b.status = COOKING;
                break;
            case 0xFE: // password
                if (!Arrays.equals(d, password)) {
                    send("NOPAIR".getBytes(StandardCharsets.US_ASCII));
                    handler.postDelayed(this::dropLink, 2 * REPLY_MS); // a refused client is let go
                }
                break;
        }
    }

    private void set(Bowl b, byte[] d) {
        b.hour = d[3] & 0xFF;
        b.minute = d[4] & 0xFF;
        b.left = b.hour * 60 + b.minute;
        b.temp = d[5] & 0xFF;
        b.warm = d[6] != 0;
    }

    private void clear(Bowl b) {
        b.status = IDLE;
        b.program = b.food = b.hour = b.minute = b.temp = b.left = b.diySteps = 0;
    }

    private boolean hasError(int side) {
        for (int[] bit : ERROR_BITS[side]) {
            if ((errorId[bit[0]] & bit[1]) != 0) return true;
        }
        return false;
    }

    /** What a read of 00000003 gives: one byte, then the 6-byte password. */
    private byte[] readValue() {
        byte[] v = new byte[password.length + 1];
        v[0] = 1;
        System.arraycopy(password, 0, v, 1, password.length);
        return v;
    }

    /** General answer: A5, the command answered, then its status as the app reads it: 02 done, 01 refused (bowl busy or in error). */
    private void answer(int cmd, boolean ok) {
        send(0xA5, cmd, ok ? 2 : 1);
    }

    private void send(int... v) {
        byte[] f = new byte[v.length];
        for (int i = 0; i < v.length; i++) f[i] = (byte) v[i];
        send(f);
    }

    /** Notifies the frame on 00000003 to every connected client that enabled notifications. */
    private void send(final byte[] f) {
        handler.postDelayed(() -> {
            for (Link l : new ArrayList<>(links)) {
                if (l.shadow().isClosed()) links.remove(l);
                else if (l.up() && l.notifying) {
                    l.read.setValue(f);
                    l.app.onCharacteristicChanged(l.gatt, l.read, f.clone());
                }
            }
        }, REPLY_MS);
    }

    /** One client connection: sits between the shadow gatt and the app's callback, answering asynchronously. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic read;
        boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            app = shadow().getGattCallback();
            BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            s.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            read.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ
                    | BluetoothGattDescriptor.PERMISSION_WRITE));
            read.setValue(readValue());
            s.addCharacteristic(read);
            shadow().addDiscoverableService(s);
            shadow().allowCharacteristicNotification(read);
            shadow().setGattCallback(this);
        }

        ShadowBluetoothGatt shadow() {
            return shadowOf(gatt);
        }

        boolean up() {
            return shadow().isConnected() && !shadow().isClosed();
        }

        void later(Runnable r) {
            handler.postDelayed(() -> {
                if (!shadow().isClosed()) r.run();
            }, REPLY_MS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state != BluetoothProfile.STATE_CONNECTED) notifying = false;
            later(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!up() || !READ.equals(c.getUuid())) return;
            byte[] v = readValue();
            c.setValue(v);
            later(() -> app.onCharacteristicRead(g, c, v.clone(), status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!up()) return;
            later(() -> app.onCharacteristicWrite(g, c, status)); // the write is acknowledged before the cooker answers it
            if (WRITE.equals(c.getUuid())) receive(c.getValue().clone());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (!up()) return;
            if (CCCD.equals(d.getUuid()) && d.getCharacteristic() == read) notifying = (d.getValue()[0] & 1) != 0;
            later(() -> app.onDescriptorWrite(g, d, status));
        }
    }
}
