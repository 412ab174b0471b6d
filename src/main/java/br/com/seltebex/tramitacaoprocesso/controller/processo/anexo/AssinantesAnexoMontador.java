package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import br.com.seltebex.tramitacaoprocesso.controller.AssinanteVO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Monta a listagem de assinantes dos anexos a partir das assinaturas internas.
 */
public final class AssinantesAnexoMontador {

    /**
     * Signatures created by this id keep the stored assinador name instead of a name lookup.
     */
    private static final UUID USUARIO_INTEGRACAO = UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d");

    private AssinantesAnexoMontador() {
    }

    /**
     * Agrupa as assinaturas por anexo, produzindo os assinantes ainda nao ordenados.
     *
     * @param assinaturas assinaturas internas dos anexos
     * @param nomeDoUsuario funcao que resolve o nome do usuario por id
     * @return lista de assinantes agrupada pelo identificador do anexo
     */
    public static Map<UUID, List<AssinanteVO>> agrupar(
            final List<ProcessoAnexoAssinaturaModel> assinaturas,
            final Function<UUID, String> nomeDoUsuario) {
        // HashMap leaves the order of groups unspecified. Within each group the input order is
        // kept, which is why callers still sort the assinantes.
        final Map<UUID, List<AssinanteVO>> porAnexo = new HashMap<>();
        for (final ProcessoAnexoAssinaturaModel assinatura : assinaturas) {
            // Signatures without an attachment cannot be grouped and are dropped.
            if (assinatura.getAnexo() == null) {
                continue;
            }
            // A null creator, or a null or blank looked-up name, keeps the stored assinador.
            String nome = assinatura.getAssinador();
            final UUID idUsuario = assinatura.getIdUsuarioCriador();
            // Assinaturas do usuario de integracao mantem o nome do assinador
            if (idUsuario != null && !USUARIO_INTEGRACAO.equals(idUsuario)) {
                final String nomeUsuario = nomeDoUsuario.apply(idUsuario);
                if (nomeUsuario != null && !nomeUsuario.isBlank()) {
                    nome = nomeUsuario;
                }
            }
            // The last argument is true only when a signature value is present.
            final AssinanteVO assinante = AssinanteVO.interno(
                    assinatura.getIdProcessoAnexoAssinatura(), nome, assinatura.getDataCriacao(),
                    assinatura.getAssinatura() != null);
            porAnexo.computeIfAbsent(assinatura.getAnexo().getIdProcessoAnexo(), k -> new ArrayList<>())
                    .add(assinante);
        }
        return porAnexo;
    }

    /**
     * Atribui a cada anexo a lista de assinantes resolvida, ou uma lista vazia quando nao houver.
     *
     * @param anexos anexos da pagina
     * @param porAnexo assinantes agrupados pelo identificador do anexo
     */
    public static void preencher(final List<AnexoVO> anexos,
            final Map<UUID, List<AssinanteVO>> porAnexo) {
        for (final AnexoVO anexo : anexos) {
            // A null id or a missing group gets a new empty list. Found lists are copied so the
            // attachments never share a list with the map.
            final List<AssinanteVO> assinantes = anexo.getId() != null ? porAnexo.get(anexo.getId()) : null;
            anexo.setAssinantes(assinantes != null ? new ArrayList<>(assinantes) : new ArrayList<>());
        }
    }
}
