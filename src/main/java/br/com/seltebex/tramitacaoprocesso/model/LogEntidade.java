package br.com.seltebex.tramitacaoprocesso.model;

import br.com.seltebex.utils.dao.interfaces.EntidadeComLog;

import jakarta.persistence.MappedSuperclass;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Type;

/**
 * Classe que contém campos de log para entidades.
 * 
 * Essa classe é utilizada como superclasse para entidades que precisam armazenar informações de log,
 * como o usuário criador, a data de criação, o usuário atualizador e a data de atualização.
 */
@MappedSuperclass
@Data
@EqualsAndHashCode
@ToString
public class LogEntidade implements EntidadeComLog {

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;
    
    @NotNull
    private Timestamp dataCriacao;
    
    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;
    
    @NotNull
    private Timestamp dataAtualizacao;
}
