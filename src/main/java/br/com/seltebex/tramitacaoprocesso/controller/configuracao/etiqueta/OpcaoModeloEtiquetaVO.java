package br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Opcao de modelo de etiqueta, combinando o nome do modelo com a descricao,
 * o formato de saida e a indicacao de continuo derivados do enum.
 */
@Data
@NoArgsConstructor
public class OpcaoModeloEtiquetaVO {

    private String valor;
    private String texto;
    private String formatoSaida;
    private boolean continuo;

    /**
     * These fields mirror aplicarModelo in ConfiguracaoEtiquetaVO, so an option and a loaded form
     * describe a model the same way.
     */
    public OpcaoModeloEtiquetaVO(ModeloEtiqueta modelo) {
        this.valor = modelo.name();
        this.texto = modelo.getDescricao();
        this.formatoSaida = modelo.getFormatoSaida().name();
        this.continuo = modelo.isContinuo();
    }

    /**
     * Returns a new list with one option per constant, in enum declaration order.
     */
    public static List<OpcaoModeloEtiquetaVO> deTodosOsModelos() {
        List<OpcaoModeloEtiquetaVO> opcoes = new ArrayList<>();
        for (ModeloEtiqueta modelo : ModeloEtiqueta.values()) {
            opcoes.add(new OpcaoModeloEtiquetaVO(modelo));
        }
        return opcoes;
    }

}
