/*
 * Picks a document file name that is not already in use for the current client. It looks up the
 * client id for the shared DOCUMENTO table and loads stored names starting with the name's stem.
 * It keeps only names equivalent to the requested one. If the exact name is not among them, the
 * name is returned unchanged; otherwise the stem gets "_" plus the lowest free number and ".pdf".
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class NomeArquivoIncrementoControlador {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final ComumControlador comumControlador;

    /**
     * Only a lowercase .pdf suffix at the very end is treated as an extension; other names keep
     * their whole text as the stem.
     */
    private static final String _PDF = ".pdf";
    private static final String _PDF_REGEX = "\\.pdf$";
    /**
     * This matches an optional underscore followed by any run of digits, including none, so
     * "ata.pdf", "ata_3.pdf" and "ata3.pdf" all share the stem "ata".
     */
    private static final String _DIGITOS_INCREMENTO_REGEX = "_?(\\d*)";

    /**
     * The steps run in a fixed order: client id, database prefix query, equivalence filter, then
     * number selection.
     */
    public String obtemProximoNomeUnico(final String nome) {
        final UUID idCliente = comumControlador.idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        final var nomesBanco = buscarNomesPorPrefixoEIdCliente(removerExtensao(nome), idCliente);
        final var nomesFiltrados = filtrarNomesIguais(nome, nomesBanco);
        return getProximoNomeIncrementado(nome, nomesFiltrados);
    }

    private List<String> buscarNomesPorPrefixoEIdCliente(final String nome, final UUID idCliente) {
        var nomes = new ArrayList<String>();
        // The connection is closed by try-with-resources, so the names are copied into the list
        // while it is still open.
        try (var conexao = new Conexao(sessaoJwt)) {
            var documentoDAO = new DocumentoDAO(conexao);
            nomes.addAll(documentoDAO
                    .buscarDocumentoPorNomeEIdCliente(nome, idCliente)
                    .stream()
                    .map(DocumentoModel::getNome)
                    .toList()
            );

        }
        return nomes;
    }

    private List<String> filtrarNomesIguais(String nome, List<String> nomesBanco) {
        return nomesBanco
                .stream()
                .filter(nomeBanco -> isNomeArquivoEquivalente(nomeBanco, nome))
                .toList();
    }

    private String removerExtensao(final String nome) {
        return nome.replaceAll(_PDF_REGEX, "");
    }

    /**
     * Names are equivalent if they are identical, or if the existing name minus its increment and
     * .pdf equals the new name minus .pdf.
     */
    private boolean isNomeArquivoEquivalente(final String nomeExistente, final String nomeNovo) {
        return nomeExistente.equals(nomeNovo) ||
                removerIncrementoEExtensao(nomeExistente).equals(removerExtensao(nomeNovo));
    }

    private String removerIncrementoEExtensao(final String nome) {
        return nome.replaceAll(_DIGITOS_INCREMENTO_REGEX + _PDF_REGEX, "");
    }

    private String getProximoNomeIncrementado(String nome, List<String> listaNomes) {
        if (arquivoSemIncrementoDisponivel(nome, listaNomes)) {
            return nome;
        }

        var prefixo = removerExtensao(nome);
        return prefixo + "_" + getProximoNumero(prefixo, listaNomes) + _PDF;
    }

    /**
     * Suffixing happens only when the exact requested name is already taken; related names alone,
     * such as only "ata_1.pdf", leave "ata.pdf" free.
     */
    private Boolean arquivoSemIncrementoDisponivel(String nome, List<String> nomesBancoFiltrados) {
        return nomesBancoFiltrados.isEmpty() || !nomesBancoFiltrados.contains(nome);
    }

    private Integer getProximoNumero(String nome, List<String> nomes) {
        // The stem is quoted so characters such as dots or parentheses in it match literally.
        Pattern pattern = Pattern.compile(Pattern.quote(nome) + _DIGITOS_INCREMENTO_REGEX + _PDF_REGEX);
        Set<Integer> numerosUsados = nomes.stream()
                .map(pattern::matcher)
                .filter(Matcher::matches)
                .map(matcher -> {
                    String grupo = matcher.group(1);
                    // A bare "ata.pdf" yields an empty group and counts as number 0, so the first
                    // generated name is "_1".
                    return grupo.isEmpty() ? 0 : Integer.parseInt(grupo);
                })
                .collect(Collectors.toSet());

        // This finds the smallest non-negative number not in use. For example, with "ata.pdf" and
        // "ata_1.pdf" taken the used set is {0,1}, so i becomes 2 and the result is "ata_2.pdf".
        int i = 0;
        while (numerosUsados.contains(i)) {
            i++;
        }
        return i;
    }

    public NomeArquivoIncrementoControlador(TramitacaoProcessoSessaoJwt sessaoJwt, ComumControlador comumControlador) {
        this.sessaoJwt = sessaoJwt;
        this.comumControlador = comumControlador;
    }
}
