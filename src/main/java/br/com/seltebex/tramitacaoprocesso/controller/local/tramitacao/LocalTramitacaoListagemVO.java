package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Objeto de listagem dos locais de tramitação.
 */
@Data
@NoArgsConstructor
public class LocalTramitacaoListagemVO {
    /**
     * Identificador do local de tramitação.
     */
    private UUID idLocalTramitacao;

    /**
     * Código do local.
     */
    private Integer codigo;

    /**
     * Nome do local de tramitação.
     */
    private String nome;

    /**
     * Identificador do cliente do local.
     */
    private UUID idCliente;

    /**
     * Nome do cliente do local.
     */
    private String nomeCliente;

    /**
     * Indica se o local está ativo.
     */
    private SimNao ativo;

    /**
     * Cria um objeto de listagem a partir do model.
     *
     * @param local model do local de tramitação
     */
    public LocalTramitacaoListagemVO(LocalTramitacaoModel local) {
        // nomeCliente is not filled from the model, so it stays null unless set afterwards.
        this.idLocalTramitacao = local.getIdLocalTramitacao();
        this.codigo = local.getCodigo();
        this.nome = local.getNome();
        this.idCliente = local.getIdCliente();
        this.ativo = local.getAtivo();
    }

    /**
     * Converte uma lista de models em objetos de listagem.
     *
     * @param source models de locais de tramitação
     * @return lista convertida
     */
    public static List<LocalTramitacaoListagemVO> from(List<LocalTramitacaoModel> source) {
        // A null source gives an empty mutable list, so callers never receive null.
        if (source == null) {
            return new ArrayList<>();
        }

        // toList() returns an unmodifiable list, unlike the null branch; a null element in source
        // fails in the constructor.
        return source.stream()
                .map(LocalTramitacaoListagemVO::new)
                .toList();
    }
}
