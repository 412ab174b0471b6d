/*
 * Wraps the processes to be moved on; the list starts empty, not null, unless replaced through its
 * setter.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class GerenciamentoProcessoidsProcessosATramitarVO {

    private List<ProcessoVO> processos = new ArrayList<>();
}
