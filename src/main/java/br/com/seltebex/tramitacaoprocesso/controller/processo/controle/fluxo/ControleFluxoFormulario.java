/*
 * JavaBean returned by ControleFluxoControlador.montarGrafico; messages and lists start non-null,
 * so an error-only result still carries empty lists.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.controle.fluxo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Formulário JavaBean - Controle fluxo Processo
 */

@Data
public class ControleFluxoFormulario {
    private EsMensagens esMensagens = new EsMensagens();
    private List<EtapasProcessoVO> etapas = new ArrayList<>();
    private List<OcorrenciasVO> ocorrencias = new ArrayList<>();
}
