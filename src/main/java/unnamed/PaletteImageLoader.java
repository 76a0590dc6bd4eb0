package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// ========================================================
// CLASE PARA CARGAR ARCHIVOS PNG
// Y AFECTAR SU CHUNK DE PALETA EN TIEMPO DE EJECUCION
// ========================================================
public final class PaletteImageLoader {

    // bloque IEND para PNG
    private static final byte[] iendChunk = {
        0x0, 0x0, 0x0, 0x0,
        0x49, 0x45, 0x4E, 0x44,
        (byte) 0xAE, 0x42, 0x60, (byte) 0x82
    };
    // buffer de la imagen main
    private byte[] data;
    // inicio de los datos de la paleta y posicion de su CRC
    private int paletteOffset, paletteEnd;
    // cantidad de colores de la paleta
    private int paletteCount;

    //Constructor
    public PaletteImageLoader() {
    }

    /**
     * Carga un archivo PNG al que se le aplicara un cambio de paleta
     */
    public final void loadPatchedResource(String resource,
            int offset,
            byte[] paleta) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            int in;

            is = resource.getClass().getResourceAsStream(resource);
            if (is == null) {
                System.out.println("" + resource + "no find");
            }
            bos = new ByteArrayOutputStream();

            // lectura del byte stream del archivo PNG
            while ((in = is.read()) != -1) {
                bos.write(in);
            }

            byte[] data = bos.toByteArray();

            // le reemplazamos su paleta con la entregada
            for (int i = 0; i < paleta.length; i++) {
                data[offset + i] = paleta[i];
            }
            this.data = data;

            // se recorre la imagen en byte hasta llegar al chunk de
            // de la paleta
            int pos = 8;
            int len;

            while (this.data[pos + 4] != 'P' || this.data[pos + 5] != 'L' || this.data[pos + 6] != 'T' || this.data[pos + 7] != 'E') {
                len = this.readInt(pos);
                pos += len + 8 + 4;
            }

            // longitud de los datos de la paleta
            len = this.readInt(pos);

            // se define la cantidad de colores de la paleta
            this.paletteCount = len / 3;
            this.paletteOffset = pos + 8;
            this.paletteEnd = pos + 8 + len;

            // cerrar los streams
            bos.close();
            is.close();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // customizar la imagen.
    // genera un Image a partir de la cadena de byte modificada
    public final Image buildImage() {
        // seteamos la paleta generando 'custom crc'
        int crc = Crc32.compute(this.data, this.paletteOffset - 4, this.paletteCount * 3 + 4);

        // actualizamos el crc de la paleta
        this.data[this.paletteEnd] = (byte) (crc >>> 24);
        this.data[this.paletteEnd + 1] = (byte) (crc >> 16);
        this.data[this.paletteEnd + 2] = (byte) (crc >> 8);
        this.data[this.paletteEnd + 3] = (byte) crc;

        // retornamos la imagen PNG modificada
        Image img = Image.createImage(data, 0, data.length);
        data = null;
        return img;
    }

    // lee un int big-endian del buffer
    private int readInt(int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
