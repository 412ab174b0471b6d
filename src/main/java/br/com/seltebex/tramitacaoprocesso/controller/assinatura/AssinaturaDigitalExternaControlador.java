/*
 * Reads the digital signatures already present in a PDF and reports, for each one whose reason is
 * not in the system's own set, the signer name and CPF taken from the certificate CN together with
 * the signature dictionary fields. The multipart and byte-array entry points copy the content to a
 * temporary file, run the PDF validator, delegate to the File overload and delete the file in a
 * finally block; the Base64 entry point decodes into the byte-array path. The File overload opens
 * the same file twice: PDFBox supplies the signature dictionaries, and a RandomAccessFile reads
 * the raw hex Contents, which are parsed as CMS SignedData to find the signer certificate.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.validador.documentos.ValidadorPdf;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaSistemaExternoDetalheDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.DadosAssinaturaSistemaExternoDTO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.util.Hex;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AssinaturaDigitalExternaControlador {

    private static final Logger log = LoggerFactory.getLogger(AssinaturaDigitalExternaControlador.class);

    private final ValidadorPdf validadorPdf;

    /**
     * A file without signature dictionaries yields null here, while an IOException yields an empty
     * list, so callers see two different "nothing" values.
     */
    public List<AssinaturaVO> verificarAssinaturasExternas(final byte[] arquivoBytes) {
        try {
            Optional<DadosAssinaturaSistemaExternoDTO> assinaturas = this.verificarAssinaturas(arquivoBytes);
            return assinaturas
                    .map(DadosAssinaturaSistemaExternoDTO::getSignatures)
                    .map(AssinaturaVO::from)
                    .orElse(null);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Verifica assinaturas digitais existentes no arquivo MultipartFile.
     *
     * @return Optional com resultado das assinaturas, ou Optional vazio se o arquivo não tiver assinaturas
     */
    public Optional<DadosAssinaturaSistemaExternoDTO> verificarAssinaturas(final MultipartFile arquivo) throws IOException {
        Path tempFile = this.getTempFile();
        try {
            // The temporary copy is written before validation runs, and the finally block removes
            // it even when the validator or the parsing throws.
            arquivo.transferTo(tempFile);
            validadorPdf.validar(arquivo);

            return verificarAssinaturas(tempFile.toFile());
        } finally {
            Files.deleteIfExists(tempFile);
        }
    }

    public Optional<DadosAssinaturaSistemaExternoDTO> verificarAssinaturas(final byte[] arquivoBytes) throws IOException {
        Path tempFile = this.getTempFile();
        try {
            Files.write(tempFile, arquivoBytes);
            validadorPdf.validar(arquivoBytes);

            return this.verificarAssinaturas(tempFile.toFile());
        } finally {
            Files.deleteIfExists(tempFile);
        }
    }

    /**
     * Only IOException becomes the business exception; a malformed Base64 string fails in the
     * decoder with IllegalArgumentException before any file is created.
     */
    public Optional<DadosAssinaturaSistemaExternoDTO> verificarAssinaturas(final String arquivoBase64) {
        try {
            return this.verificarAssinaturas(Base64.getDecoder().decode(arquivoBase64));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new TramitacaoProcessoBusinessException("Erro ao verificar assinaturas externas.");
        }
    }

    /**
     * Verifica assinaturas digitais existentes no arquivo File.
     *
     * @return Optional com resultado das assinaturas, ou Optional vazio se o arquivo não tiver assinaturas
     */
    public Optional<DadosAssinaturaSistemaExternoDTO> verificarAssinaturas(final File pdfFile) throws IOException {
        // Both resources are closed by try-with-resources, and raf must stay open while the stream
        // below runs because mapSignature reads from it.
        try (PDDocument document = Loader.loadPDF(pdfFile);
                RandomAccessFile raf = new RandomAccessFile(pdfFile, "r")) {
            final List<PDSignature> signatures = document.getSignatureDictionaries();

            if (signatures.isEmpty()) {
                return Optional.empty();
            }
            // Signatures with a null reason are kept. A signature whose certificate CN cannot be
            // found maps to null and is dropped, so the result can be a present Optional holding
            // an empty list.
            final List<AssinaturaSistemaExternoDetalheDTO> details = signatures.stream()
                    .filter(sig -> sig.getReason() == null
                            || !AssinaturaIncrementalControlador.RAZOES_PROPRIAS.contains(sig.getReason()))
                    .map(assinatura -> this.mapSignature(assinatura, raf))
                    .filter(Objects::nonNull)
                    .toList();
            return Optional.of(DadosAssinaturaSistemaExternoDTO.assinado(details));
        }
    }

    private AssinaturaSistemaExternoDetalheDTO mapSignature(final PDSignature sig, final RandomAccessFile raf) {
        return this.extrairNomeCertICPBrasil(sig, raf)
                .map(cn -> AssinaturaSistemaExternoDetalheDTO.builder()
                        .nome(extractNameFromCN(cn))
                        .cpf(extractCpfFromCN(cn))
                        .razao(sig.getReason())
                        .local(sig.getLocation())
                        .dadosContato(sig.getContactInfo())
                        .subFilter(sig.getSubFilter())
                        .assinadoEm(sig.getSignDate() != null ? sig.getSignDate().getTime() : null)
                        .build())
                .orElse(null);
    }

    /**
     * Returns the CN of the first signer whose SID matches a certificate in the CMS store. A
     * signer without a matching certificate is skipped, and CMS or I/O failures are logged and
     * give an empty Optional.
     */
    private Optional<String> extrairNomeCertICPBrasil(final PDSignature sig, final RandomAccessFile raf) {
        // Buscando a assinatura em si dentro do arquivo
        try {
            final int[] byteRange = sig.getByteRange();
            final byte[] signatureBytes = this.lerBytesAssinaturas(raf, byteRange);

            final CMSSignedData cmsSignedData = new CMSSignedData(signatureBytes);
            final Store<X509CertificateHolder> certs = cmsSignedData.getCertificates();

            // Coletando a informação CN (Common Name) do certificado
            for (final SignerInformation signer : cmsSignedData.getSignerInfos()) {
                final Collection<X509CertificateHolder> certCollection = certs.getMatches(signer.getSID());
                if (!certCollection.isEmpty()) {
                    final X509CertificateHolder cert = certCollection.iterator().next();
                    final String dn = cert.getSubject().toString();
                    return Optional.ofNullable(this.extrairCN(dn));
                }
            }
        } catch (CMSException | IOException e) {
            log.error("Erro ao buscar nome no certificado.", e);
        }
        return Optional.empty();
    }

    /**
     * The ByteRange is [start1, len1, start2, len2], and the gap between the two signed segments
     * holds the hex Contents wrapped in angle brackets. For [0, 1000, 19000, 500], the offset is
     * 0+1000+1 = 1001, just past the opening bracket, and the length is 19000-1000-0-2 = 17998,
     * which stops before the closing bracket at 18999.
     */
    private byte[] lerBytesAssinaturas(final RandomAccessFile raf, final int[] range) throws IOException {

        final var offset = range[0] + range[1] + 1;
        final var length = range[2] - range[1] - range[0] - 2;
        final var hex = new byte[length];

        raf.seek(offset);
        raf.readFully(hex);

        return Hex.decodeHex(new String(hex));
    }

    /**
     * Splits the DN on commas and returns the first trimmed part that starts with "CN=". For
     * "CN=NOME:12345678900, O=ICP-Brasil" the result is "NOME:12345678900". When no CN part
     * exists, the whole DN is returned.
     */
    private String extrairCN(final String dn) {
        final String[] parts = dn.split(",");
        for (final String part : parts) {
            if (part.trim().startsWith("CN=")) {
                return part.trim().substring(3);
            }
        }
        return dn;
    }

    /**
     * Splitting "NOME:12345678900" on the colon gives the name "NOME" here and the CPF
     * "12345678900" in extractCpfFromCN. A CN without a colon is used whole as the name, and its
     * CPF is null.
     */
    private String extractNameFromCN(final String cn) {
        return cn.contains(":") ? cn.split(":")[0].trim() : cn;
    }

    private String extractCpfFromCN(final String cn) {
        final var partes = cn.split(":");
        return partes.length > 1 ? partes[1].trim() : null;
    }

    /**
     * Failure to create the temporary file is logged and rethrown as a business exception, so
     * callers never receive a null path.
     */
    private Path getTempFile() {
        try {
            return Files.createTempFile("pdf-validar-assinaturas-", ".pdf");
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new TramitacaoProcessoBusinessException("Erro ao gerar arquivo pdf temporário.");
        }
    }

    public AssinaturaDigitalExternaControlador(final ValidadorPdf validadorPdf) {
        this.validadorPdf = validadorPdf;
    }
}
