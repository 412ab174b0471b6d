package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.apache.pdfbox.Loader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injeta o CMS assinado no espaco reservado (placeholder em hex) de um PDF preparado, sem
 * reescrever nenhum outro byte: a assinatura e escrita exatamente no intervalo que o
 * {@code /ByteRange} deixa de fora.
 *
 * <p>Apenas um {@code /Contents} ainda em branco (so zeros) e preenchido; assinaturas ja
 * aplicadas no documento permanecem inalteradas. Se o CMS nao couber no espaco reservado, a
 * operacao e recusada com erro de negocio em vez de produzir um arquivo invalido.
 */
public final class InjetorDeCms {

  private static final Logger log = LoggerFactory.getLogger(InjetorDeCms.class);

  private InjetorDeCms() {}

  /** Retorna uma copia do PDF com o espaco {@code /Contents} preenchido pelo CMS informado. */
  public static byte[] injetar(final byte[] pdfParcial, final byte[] cms) {
    final var byteRange = lerByteRange(pdfParcial);
    // inicio aponta para o '<' e fim para o byte seguinte ao '>' do valor em hex
    final var inicioDoPlaceholder = byteRange[1];
    final var fimDoPlaceholder = byteRange[2];
    if (pdfParcial[inicioDoPlaceholder] != (byte) '<'
        || pdfParcial[fimDoPlaceholder - 1] != (byte) '>') {
      throw new TramitacaoProcessoBusinessException(
          "O PDF preparado para assinatura esta corrompido: o espaco reservado para a assinatura nao foi localizado.");
    }
    final var capacidadeEmBytes = (fimDoPlaceholder - inicioDoPlaceholder - 2) / 2;
    if (cms.length > capacidadeEmBytes) {
      throw new TramitacaoProcessoBusinessException(
          String.format(
              "A assinatura gerada (%d bytes) nao cabe no espaco reservado no documento"
                  + " (%d bytes). Refaca a assinatura; se o problema persistir, o certificado"
                  + " possui uma cadeia maior que a suportada.",
              cms.length, capacidadeEmBytes));
    }
    final var hex = paraHexadecimalPreenchido(cms, capacidadeEmBytes);
    final var pdfAssinado = pdfParcial.clone();
    System.arraycopy(hex, 0, pdfAssinado, inicioDoPlaceholder + 1, hex.length);
    return pdfAssinado;
  }

  /**
   * Localiza o intervalo cujo {@code /Contents} ainda esta em branco (so zeros). Exige que
   * exista exatamente um espaco em aberto.
   */
  private static int[] lerByteRange(final byte[] pdfParcial) {
    try (final var documento = Loader.loadPDF(pdfParcial)) {
      final var candidatas = documento.getSignatureDictionaries().stream()
          .filter(s -> s.getByteRange() != null && s.getByteRange().length == 4)
          .filter(s -> intervaloEhValido(s.getByteRange(), pdfParcial.length))
          .collect(Collectors.toList());
      if (candidatas.isEmpty()) {
        throw new TramitacaoProcessoBusinessException(
            "O documento preparado nao possui campo de assinatura para preencher.");
      }
      final var vazias = candidatas.stream()
          .filter(s -> placeholderEstaZerado(pdfParcial, s.getByteRange()))
          .collect(Collectors.toList());
      if (vazias.isEmpty()) {
        throw new TramitacaoProcessoBusinessException(
            "O documento preparado nao possui espaco de assinatura em aberto. Ele ja pode ter sido finalizado.");
      }
      if (vazias.size() > 1) {
        throw new TramitacaoProcessoBusinessException(
            "O documento preparado possui mais de um espaco de assinatura em aberto.");
      }
      return vazias.get(0).getByteRange();
    } catch (final IOException e) {
      throw new TramitacaoProcessoBusinessException(
          "Nao foi possivel ler o documento preparado para assinatura.", e);
    }
  }

  private static boolean intervaloEhValido(final int[] byteRange, final int tamanhoDoPdf) {
    return byteRange[1] > 0
        && byteRange[2] > byteRange[1]
        && byteRange[2] <= tamanhoDoPdf;
  }

  private static boolean placeholderEstaZerado(final byte[] pdf, final int[] byteRange) {
    final var inicio = byteRange[1];
    final var fim = byteRange[2];
    if (pdf[inicio] != (byte) '<' || pdf[fim - 1] != (byte) '>') {
      return false;
    }
    for (var i = inicio + 1; i < fim - 1; i++) {
      if (pdf[i] != (byte) '0') {
        return false;
      }
    }
    return true;
  }

  private static byte[] paraHexadecimalPreenchido(final byte[] cms, final int capacidadeEmBytes) {
    final var hex = new StringBuilder(capacidadeEmBytes * 2);
    for (final var b : cms) {
      hex.append(String.format("%02X", b));
    }
    // completa com zeros ate ocupar todo o espaco reservado
    while (hex.length() < capacidadeEmBytes * 2) {
      hex.append('0');
    }
    return hex.toString().getBytes(StandardCharsets.US_ASCII);
  }
}
