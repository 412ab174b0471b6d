/*
 * Holds a location's name with its late and in-time process counts, which are read back when
 * building the per-location section of the email.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LocalTramitacaoProcessoQuantidadeVO {
    private String nome;
    private NotificacaoProcessoVO notificacaoProcessoVO;

    /**
     * The late count comes first, then the in-time count, and both pass in that same order to
     * NotificacaoProcessoVO.
     */
    public LocalTramitacaoProcessoQuantidadeVO(
            String nome, Long processoAtrasado, Long processoEmDia) {
        this.nome = nome;
        this.notificacaoProcessoVO = new NotificacaoProcessoVO(processoAtrasado, processoEmDia);
    }
}
